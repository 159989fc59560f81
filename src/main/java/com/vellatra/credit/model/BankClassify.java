/*
 * Serializable card-application entry; BankClassifyAdapter shows its name, mark and picture and
 * opens urlStr in WebActivity on tap.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 信用卡(办卡列表)
 */
public class BankClassify implements Serializable {
    private String name;
    private String mark;
    private String pic;
    private String urlStr;

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
