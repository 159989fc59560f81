/*
 * Serializable record of a credit card the user has bound. The id, bank id, bank name, logo and
 * card number have getters only, while the holder name, billing and repayment days, credit, limit
 * and the four reminder fields also have setters, so those can be edited on an existing object.
 * Every value is a string, including days, amounts and counts.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 绑定的信用卡
 */
public class Card implements Serializable {
    private String id;
    private String bankId;
    private String bank; // 银行名
    private String bankLogo;
    private String card; // 卡号
    private String name; // 持卡人
    private String billDay;
    private String repayDay;
    private String credit;
    private String limit;
    private String remind; // "是"/"否"
    private String remindDay;
    private String remindCount;
    private String remindTime;

    public String getId() {
        return id;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBank() {
        return bank;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    /**
     * Holds the full number; CardAdapter shows only its last four characters.
     */
    public String getCard() {
        return card;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBillDay() {
        return billDay;
    }

    public void setBillDay(String billDay) {
        this.billDay = billDay;
    }

    public String getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(String repayDay) {
        this.repayDay = repayDay;
    }

    public String getCredit() {
        return credit;
    }

    /**
     * Kept as text; CardAdapter puts it between a label and a unit without parsing it.
     */
    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getRemindDay() {
        return remindDay;
    }

    public void setRemindDay(String remindDay) {
        this.remindDay = remindDay;
    }

    public String getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(String remindCount) {
        this.remindCount = remindCount;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
}
