/*
 * Serializable scrolling home-screen headline made of a title and the link that goes with it.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 首页滚动文字
 */
public class MainScroll implements Serializable {
    private String title;
    private String urlStr;

    public String getTitle() {
        return title;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
