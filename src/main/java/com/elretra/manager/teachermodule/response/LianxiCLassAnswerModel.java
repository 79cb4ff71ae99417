/*
 * Wraps one list of answer strings, read through its getter.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianxiCLassAnswerModel {
    private List<String> answer;

    public List<String> getAnswer() { return answer; }
}
