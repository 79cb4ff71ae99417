/*
 * Holds classroom entries that are read through getters, except state, which the list screen
 * writes itself.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Classrooms that can be booked; state is a client-side row marker (2 = date header). */
public class ClassroomModel {
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info {
        /**
         * Public and without a getter, unlike the other fields, so list code sets it directly. It
         * defaults to 0, so an item read from data is an ordinary row until code changes it.
         */
        public int state;
        private int classroom_id;
        private String classroom_name;
        private String building_name;
        private int status;

        public int getClassroom_id() { return classroom_id; }
        public String getClassroom_name() { return classroom_name; }
        public String getBuilding_name() { return building_name; }
        public int getStatus() { return status; }
    }
}
