package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * Serializable without a serialVersionUID, so field changes break objects serialized earlier.
 */
public class Remind implements Serializable {
    private String cardId; //卡ID
    private String remind; //是否提醒
    /**
     * A label such as "提前1天" (how many days before the repay day to remind), not a bare number.
     */
    private String remindDay; // 提前几天提醒
    private String remindCount;
    private String remindTime; // 自定义提醒时间的其中一个时间
    /**
     * A day of the month held as text. Parse it before any arithmetic.
     */
    private String repayDay;   //还款日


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

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(String repayDay) {
        this.repayDay = repayDay;
    }
}
