/*
 * Neither KetangStuModel2 nor ListEntity has fields, so the usable type is StudentEntity, a
 * Serializable bundle of five strings.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class KetangStuModel2 {

    public static class ListEntity {

        public static class StudentEntity implements Serializable {
            private String csi;
            private String explain;
            private String name;
            /**
             * right and right_rate are both strings, so any rate must be parsed before arithmetic.
             */
            private String right;
            private String right_rate;

            public String getCsi() { return csi; }
            public String getExplain() { return explain; }
            public String getName() { return name; }
            public String getRight() { return right; }
            public String getRight_rate() { return right_rate; }
        }
    }
}
