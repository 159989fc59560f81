/*
 * Serializable promotion; FActivityAdapter shows its title, mark and picture, and urlStr holds the
 * link that goes with it.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 优惠活动
 */
public class FActivity implements Serializable {
    private String title;
    private String pic;
    private String mark;
    private String urlStr;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getMark() {
        return mark;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
