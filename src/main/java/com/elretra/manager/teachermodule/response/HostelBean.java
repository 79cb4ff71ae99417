/*
 * Nests buildings, their floors and each floor's rooms, where each room carries a name and a
 * qrcode string. Only FloorList and RoomList implement Serializable, so a floor list can pass
 * through Java serialization but a ListBean or HostelBean cannot.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HostelBean {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String building_name;
        /**
         * Declared as ArrayList rather than List, so getFloor_list can be passed straight to code
         * typed to ArrayList or Serializable.
         */
        private ArrayList<FloorList> floor_list;

        public String getBuilding_name() { return building_name; }
        public ArrayList<FloorList> getFloor_list() { return floor_list; }

        public static class FloorList implements Serializable {
            private String floor_name;
            private List<RoomList> room_list;

            public String getFloor_name() { return floor_name; }
            public List<RoomList> getRoom_list() { return room_list; }

            public static class RoomList implements Serializable {
                private String room_name;
                private String qrcode;

                public String getRoom_name() { return room_name; }
                public String getQrcode() { return qrcode; }
            }
        }
    }
}
