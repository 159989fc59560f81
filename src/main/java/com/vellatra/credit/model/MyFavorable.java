/*
 * Read-only entry for the user's own offers, with picture, title, mark and link strings exposed
 * through getters only.
 */
package com.vellatra.credit.model;

/**
 * 我的优惠
 */
public class MyFavorable {
    private String pic;
    private String title;
    private String mark;
    private String urlStr;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
