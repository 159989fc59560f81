/*
 * Immutable pair of an installment label and its rate, both strings set once in the constructor;
 * toString prints both values in quotes.
 */
package com.vellatra.credit.model;

/**
 * 分期期数与费率 (rate_data.xml)
 */
public class RateNumber {
    private String name; // "N期"
    private String rate;

    public RateNumber(String name, String rate) {
        this.name = name;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return "RateNumber{name='" + name + "', rate='" + rate + "'}";
    }
}
