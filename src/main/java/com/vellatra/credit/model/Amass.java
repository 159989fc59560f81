/*
 * Serializable points-mall item, so it can be passed as an intent extra; every value, including
 * the points cost and type code, is kept as a string with a getter only.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 积分商城商品
 */
public class Amass implements Serializable {
    private String id;
    private String name;
    private String mark;
    private String pic;
    private String pic2;
    private String integral; // 所需积分
    private String type; // "0" 兑换, 其他 抽奖
    private String proMark;
    private String proProcess;
    private String proNote;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getPic() {
        return pic;
    }

    public String getPic2() {
        return pic2;
    }

    /**
     * Kept as text; AmassAdapter appends the unit label to it without parsing, so any value is
     * shown as it is.
     */
    public String getIntegral() {
        return integral;
    }

    public String getType() {
        return type;
    }

    public String getProMark() {
        return proMark;
    }

    public String getProProcess() {
        return proProcess;
    }

    public String getProNote() {
        return proNote;
    }
}
