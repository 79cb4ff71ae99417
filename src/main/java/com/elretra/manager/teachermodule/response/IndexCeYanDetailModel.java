/*
 * Describes a result by name, type_name, object and paper_mode, with per-class entries holding an
 * average score, a name, a total count and name/num pairs. Every level is Serializable and
 * read-only through getters.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class IndexCeYanDetailModel implements Serializable {
    private String name;
    private String type_name;
    private String object;
    private int paper_mode;
    /**
     * Gson maps this field to the JSON key "class", which is reserved in Java.
     */
    @SerializedName("class")
    private List<ClassBean> classX;

    public String getName() { return name; }
    public String getType_name() { return type_name; }
    public String getObject() { return object; }
    public int getPaper_mode() { return paper_mode; }
    public List<ClassBean> getClassX() { return classX; }

    public static class ClassBean implements Serializable {
        /**
         * The class average and each describe num are Strings, so summing or sorting them needs
         * parsing first.
         */
        private String class_avg_score;
        private String name;
        private int total_number;
        private List<DescribeBean> describe;

        public String getClass_avg_score() { return class_avg_score; }
        public String getName() { return name; }
        public int getTotal_number() { return total_number; }
        public List<DescribeBean> getDescribe() { return describe; }

        public static class DescribeBean implements Serializable {
            private String name;
            private String num;

            public String getName() { return name; }
            public String getNum() { return num; }
        }
    }
}
