/*
 * Read-only points record with a type code, timestamp and amount; ExchangeAdapter shows the
 * timestamp and amount but not the type.
 */
package com.vellatra.credit.model;

/**
 * 积分记录
 */
public class IntegralInfo {
    private String integralType; // "1".."7"
    private String integralStamp;
    private String integralPay; // 带符号

    public String getIntegralType() {
        return integralType;
    }

    public String getIntegralStamp() {
        return integralStamp;
    }

    public String getIntegralPay() {
        return integralPay;
    }
}
