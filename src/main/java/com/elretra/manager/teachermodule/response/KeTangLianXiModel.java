/*
 * Holds the parsed result of one exercise report: a score mode, a student count, question
 * pictures, and questions grouped by type. Each QuestionEntity carries its type name and id, a
 * number and a count, and a list of ListEntity items. Each item holds its scores as Strings, two
 * answer lists and an untyped child list. None of these types is Serializable, unlike the JiaXiao
 * models, so none of them can go through Java serialization as it stands.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson fills every field by name. Absent keys leave ints at 0 and lists null, and the getters
 * return the stored lists themselves.
 */
public class KeTangLianXiModel {

    /**
     * Kept as the raw int that was sent; nothing here maps it to named modes, so callers compare
     * the number directly.
     */
    @Expose
    private int score_mode;
    @Expose
    private int student_num;
    @Expose
    private List<String> question_pic;
    @Expose
    private List<QuestionEntity> question;

    public void setQuestion_pic(List<String> question_pic) {
        this.question_pic = question_pic;
    }

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setStudent_num(int student_num) {
        this.student_num = student_num;
    }

    public List<String> getQuestion_pic() {
        return question_pic;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public int getStudent_num() {
        return student_num;
    }

    /**
     * number and count are ints here, while ListEntity.number is a String, so comparing a group
     * number with an item number needs a conversion first.
     */
    public static  class QuestionEntity {

        @Expose
        private int number;
        @Expose
        private String type_name;
        @Expose
        private int type_id;
        @Expose
        private int count;

        @Expose
        private List<ListEntity> list;

        public void setNumber(int number) {
            this.number = number;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public int getType_id() {
            return type_id;
        }

        public int getCount() {
            return count;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * full_score, avg_score, accuracy and error are Strings, so any calculation needs parsing
         * first, and Double.parseDouble throws NumberFormatException on an empty or non-numeric
         * value. For example, full_score "5" parses to 5.0.
         */
        public static  class ListEntity {

            @Expose
            private String uuid;
            @Expose
            private String title;
            @Expose
            private String title_key;
            @Expose
            private int multiple;
            @Expose
            private String full_score;
            /**
             * Each item carries two ids, an int question_item_id and a String uuid, and the model
             * does not link them.
             */
            @Expose
            private int question_item_id;
            @Expose
            private String avg_score;
            @Expose
            private String parse;
            @Expose
            private String accuracy;
            /**
             * error is a String while error_count is an int; each is read from its own key, and
             * neither is derived from the other here.
             */
            @Expose
            private String error;
            @Expose
            private int error_count;
            @Expose
            private String number;
            @Expose
            private String pid_title_key;
            @Expose
            private String pid_title;
            @Expose
            private String parse_key;
            @Expose
            private int weike;
            @Expose
            private List<AnswerEntity> answer;
            /**
             * subjective_answer and answer are separate lists with separate element types. An item
             * may have either, both or neither, and each list is null when its key is absent.
             */
            @Expose
            private List<SubjectiveAnswerEntity> subjective_answer;
            /**
             * The element type is a wildcard, so Gson has no class to bind to and builds generic
             * values. JSON objects become Maps, arrays become Lists, numbers become Doubles and
             * text becomes Strings, so callers must cast. For example, a 3 in the array comes back
             * as 3.0.
             */
            @Expose
            private List<?> child;

            public void setTitle_key(String title_key) {
                this.title_key = title_key;
            }

            public void setMultiple(int multiple) {
                this.multiple = multiple;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }

            public void setWeike(int weike) {
                this.weike = weike;
            }

            public void setQuestion_item_id(int question_item_id) {
                this.question_item_id = question_item_id;
            }

            public void setParse(String parse) {
                this.parse = parse;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setError(String error) {
                this.error = error;
            }

            public void setError_count(int error_count) {
                this.error_count = error_count;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setPid_title(String pid_title) {
                this.pid_title = pid_title;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setParse_key(String parse_key) {
                this.parse_key = parse_key;
            }

            public void setAnswer(List<AnswerEntity> answer) {
                this.answer = answer;
            }

            public List<SubjectiveAnswerEntity> getSubjective_answer() {
                return subjective_answer;
            }

            public void setSubjective_answer(List<SubjectiveAnswerEntity> subjective_answer) {
                this.subjective_answer = subjective_answer;
            }

            public void setPid_title_key(String pid_title_key) {
                this.pid_title_key = pid_title_key;
            }

            public void setFull_score(String full_score) {
                this.full_score = full_score;
            }

            public void setAvg_score(String avg_score) {
                this.avg_score = avg_score;
            }

            public void setChild(List<?> child) {
                this.child = child;
            }

            public String getTitle_key() {
                return title_key;
            }

            public int getMultiple() {
                return multiple;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public int getWeike() {
                return weike;
            }

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public String getParse() {
                return parse;
            }

            public String getTitle() {
                return title;
            }

            public String getError() {
                return error;
            }

            public int getError_count() {
                return error_count;
            }

            public String getUuid() {
                return uuid;
            }

            public String getPid_title() {
                return pid_title;
            }

            public String getNumber() {
                return number;
            }

            public String getParse_key() {
                return parse_key;
            }

            public List<AnswerEntity> getAnswer() {
                return answer;
            }

            public String getPid_title_key() {
                return pid_title_key;
            }

            public String getFull_score() {
                return full_score;
            }

            public String getAvg_score() {
                return avg_score;
            }

            public List<?> getChild() {
                return child;
            }

            /**
             * Each entry pairs one student name with one text answer. Both are Strings and are
             * null when their key is missing.
             */
            public static class SubjectiveAnswerEntity {

                @Expose
                private String student;//主观题答案对应的学生名
                @Expose
                private String text;//主观题答案内容

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getStudent() {
                    return student;
                }

                public void setStudent(String student) {
                    this.student = student;
                }
            }

            /**
             * Compared with SubjectiveAnswerEntity, this type adds is_answer and count as ints.
             * is_answer is stored as sent, with no check on its range.
             */
            public static class AnswerEntity {
                @Expose
                private int is_answer;
                @Expose
                private String student;
                @Expose
                private int count;
                @Expose
                private String text;

                public void setIs_answer(int is_answer) {
                    this.is_answer = is_answer;
                }

                public void setStudent(String student) {
                    this.student = student;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public int getIs_answer() {
                    return is_answer;
                }

                public String getStudent() {
                    return student;
                }

                public int getCount() {
                    return count;
                }

                public String getText() {
                    return text;
                }
            }
        }
    }
}
