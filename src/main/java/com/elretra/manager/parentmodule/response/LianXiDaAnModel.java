package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Answer pictures of an exercise. */
public class LianXiDaAnModel {
    /**
     * answer is null unless filled; check it before showing pictures.
     */
    private List<String> answer;

    public List<String> getAnswer() { return answer; }
}
