package com.elretra.manager.parentmodule.response;

/** The page address a home-screen app opens. */
public class HomeThreeModel {
    /**
     * url is null when the response holds none; check it before opening.
     */
    private String url;

    public String getUrl() { return url; }
}
