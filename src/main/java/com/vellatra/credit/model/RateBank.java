/*
 * Pairs a bank name with a list of RateNumber entries; the no-argument constructor leaves both
 * fields null.
 */
package com.vellatra.credit.model;

import java.util.List;

public class RateBank {
    private String name; //银行名字
    private List<RateNumber> num; //卡号列表

    public RateBank() {}

    /**
     * Stores the given list reference itself.
     */
    public RateBank(String name, List<RateNumber> num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RateNumber> getNum() {
        return num;
    }

    public void setNum(List<RateNumber> num) {
        this.num = num;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString.
        return "RateBank{" +
                "name='" + name + '\'' +
                ", num=" + num +
                '}';
    }
}
