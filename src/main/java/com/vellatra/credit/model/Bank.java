/*
 * Holds a bank's display and contact details as plain strings, including its name, mark, logo,
 * hotlines, bill and credit values, two query links and a display link. Every field is a String,
 * even ones that read like flags, and each is reached only through a getter and setter pair. It
 * implements Serializable without declaring serialVersionUID, so adding or removing fields changes
 * the computed id and breaks reading of earlier serialized copies.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * Description：银行实体类
 */
public class Bank implements Serializable {
    private String id;
    private String bankName;
    private String bankMark;
    private String bankLogo;

    private String hotline;
    private String service;
    private String lost;

    private String bill;
    private String credit;

    private String integral;
    /**
     * Held as text, not a boolean, so any check on it must compare strings.
     */
    private String isRecom;

    private String url1Str; //人民银行查询url
    private String url2Str; //银行官网url （并不一定所有的都有）

    private String stamp;//自定义的标记

    /**
     * Set and read only through its accessors; no value is derived from other fields.
     */
    private String area;
    /**
     * A link opened from the home bank list. When empty, the bank's card list opens instead.
     */
    private String showUrl; // 是否显示链接


    /**
     * The id is a String, so comparisons between banks must use equals, not ==.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankMark() {
        return bankMark;
    }

    public void setBankMark(String bankMark) {
        this.bankMark = bankMark;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }


    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIsRecom() {
        return isRecom;
    }

    public void setIsRecom(String isRecom) {
        this.isRecom = isRecom;
    }

    public String getUrl1Str() {
        return url1Str;
    }

    public void setUrl1Str(String url1Str) {
        this.url1Str = url1Str;
    }

    public String getUrl2Str() {
        return url2Str;
    }

    public void setUrl2Str(String url2Str) {
        this.url2Str = url2Str;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * No default is applied, so an unset link comes back as null rather than an empty string.
     */
    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }
}
