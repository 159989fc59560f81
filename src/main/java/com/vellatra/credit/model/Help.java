/*
 * Read-only help article with title, body and timestamp strings; the body comes from getNContent.
 */
package com.vellatra.credit.model;

/**
 * 帮助
 */
public class Help {
    private String title;
    private String nContent;
    private String stamp;

    public String getTitle() {
        return title;
    }

    public String getNContent() {
        return nContent;
    }

    public String getStamp() {
        return stamp;
    }
}
