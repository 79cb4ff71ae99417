/*
 * Wraps a special list in which each entry has a String id and name plus curricula_count and
 * is_toa as ints. The ints read 0 when unset, because int fields default to 0.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class DaoxueListModel {
    private List<SpecialEntity> special;

    public List<SpecialEntity> getSpecial() { return special; }

    public static class SpecialEntity {
        private String id;
        private String name;
        private int curricula_count;
        private int is_toa;

        public String getId() { return id; }
        public String getName() { return name; }
        public int getCurricula_count() { return curricula_count; }
        public int getIs_toa() { return is_toa; }
    }
}
