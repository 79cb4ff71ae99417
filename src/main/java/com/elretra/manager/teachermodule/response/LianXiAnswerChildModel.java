/*
 * Mutable answer record: every field has both a getter and a setter, so callers fill it step by
 * step rather than through a constructor.
 */
package com.elretra.manager.teachermodule.response;

public class LianXiAnswerChildModel {
    private String answer;
    /**
     * is_right and every score field are strings, so a score such as "2.5" must be parsed before
     * it is added or compared.
     */
    private String is_right;
    private String my_answer;
    private String my_score;
    private String number;
    private String score;
    private String type_name;
    private int type_id;
    private boolean is_Assignment;
    private boolean is_ziti;

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getIs_right() { return is_right; }
    public void setIs_right(String is_right) { this.is_right = is_right; }
    public String getMy_answer() { return my_answer; }
    public void setMy_answer(String my_answer) { this.my_answer = my_answer; }
    public String getMy_score() { return my_score; }
    public void setMy_score(String my_score) { this.my_score = my_score; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getType_name() { return type_name; }
    public void setType_name(String type_name) { this.type_name = type_name; }
    public int getType_id() { return type_id; }
    public void setType_id(int type_id) { this.type_id = type_id; }
    /**
     * The boolean accessors follow the JavaBean is-prefix rule on field names that already start
     * with is_, giving isIs_Assignment and isIs_ziti; renaming a field means renaming its accessor
     * pair too.
     */
    public boolean isIs_Assignment() { return is_Assignment; }
    public void setIs_Assignment(boolean is_Assignment) { this.is_Assignment = is_Assignment; }
    public boolean isIs_ziti() { return is_ziti; }
    public void setIs_ziti(boolean is_ziti) { this.is_ziti = is_ziti; }
}
