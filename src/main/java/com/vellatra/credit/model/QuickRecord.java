/*
 * Read-only record of a quick card application: id, applicant name, mobile, money, limit, used and
 * stamp. All are strings with getters only, so amounts and the timestamp reach callers as text.
 */
package com.vellatra.credit.model;

/**
 * 极速办卡记录
 */
public class QuickRecord {
    private String id;
    private String name;
    private String mobile;
    private String money;
    private String limit;
    private String used;
    private String stamp;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoney() {
        return money;
    }

    public String getLimit() {
        return limit;
    }

    public String getUsed() {
        return used;
    }

    public String getStamp() {
        return stamp;
    }
}
