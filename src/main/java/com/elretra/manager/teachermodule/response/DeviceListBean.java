/*
 * Maps a device list for Gson and adds a local connection state to each entry; both classes are
 * Serializable, so the list can be passed on through Java serialization.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class DeviceListBean implements Serializable{

    @Expose
    private List<Info> list;

    public List<Info> getList() {
        return list;
    }

    public void setList(List<Info> list) {
        this.list = list;
    }

    public static class Info implements Serializable{
        @Expose
        private int classcard_id;
        @Expose
        private String name;

        public int state = 0;//连接状态
        public int getClasscard_id() {
            return classcard_id;
        }

        public void setClasscard_id(int classcard_id) {
            this.classcard_id = classcard_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
