package com.elretra.manager.parentmodule.response;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Question contents of an exercise. Each question is kept whole (all its fields) because the
 * screen hands it on as JSON to the question page, keyed by its uuid.
 */
public class QuestionDetailsModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    /**
     * Extends LinkedHashMap so every key survives, in its original order, when the question is
     * written back out as JSON.
     */
    public static class ListBean extends LinkedHashMap<String, Object> {
        public String getUuid() {
            // String.valueOf accepts any type, so a numeric uuid 12 becomes "12". A missing key
            // gives null, not "null".
            Object uuid = get("uuid");
            return uuid == null ? null : String.valueOf(uuid);
        }
    }
}
