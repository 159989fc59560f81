/*
 * Serializable loan product with name, mark, hot flag, icon and link, all strings. getIsHot
 * returns the raw code, so callers compare it as text.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 贷款产品
 */
public class Loan implements Serializable {
    private String name;
    private String mark;
    private String isHot; // "1" 热门, "2" 新品
    private String icon;
    private String urlStr;

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getIsHot() {
        return isHot;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
