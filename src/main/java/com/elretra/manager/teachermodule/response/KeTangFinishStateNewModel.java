/*
 * Wraps a list of per-student entries; each entry is Serializable so it can go through Java
 * serialization on its own, while the outer wrapper is not.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class KeTangFinishStateNewModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity implements Serializable {
        private String student_name;
        private String right_rate;
        /**
         * Boxed Integers: an element may be null, and unboxing one into an int throws
         * NullPointerException.
         */
        private List<Integer> answers;
        private List<String> pic;
        private boolean expand;

        public String getStudent_name() { return student_name; }
        public String getRight_rate() { return right_rate; }
        public List<Integer> getAnswers() { return answers; }
        public List<String> getPic() { return pic; }
        public boolean isExpand() { return expand; }
    }
}
