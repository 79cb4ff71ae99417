package com.elretra.manager.parentmodule.response;

import java.util.ArrayList;

/** Answer pictures of an exercise's subjective questions. */
public class ExerciseAnswerJDModel {
    /**
     * It is declared as ArrayList rather than List, so callers get the concrete type.
     */
    private ArrayList<String> answer;

    public ArrayList<String> getAnswer() { return answer; }
}
