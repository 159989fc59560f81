/*
 * Carries a version string, a mark text and a URL string, each read back through its getter.
 */
package com.vellatra.credit.model;

/**
 * 版本信息
 */
public class VersionInfo {
    private String version;
    private String mark;
    private String urlStr;

    public String getVersion() {
        return version;
    }

    public String getMark() {
        return mark;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
