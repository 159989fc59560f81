/*
 * Describes one loan category: its id, mark, name, top picture and the products listed under it.
 */
package com.vellatra.credit.model;

import java.util.ArrayList;

public class ToLoan {
    private String kId;
    private String kindMark;
    private String kind;
    /**
     * ToLoanAdapter2 calls isEmpty on this value, so it must be non-null when the category is
     * shown there.
     */
    private String kindPic; //小广告顶部图片

    /**
     * Filled by Gson from the JSON key productInfoList; null if the key is missing.
     */
    private ArrayList<Loan> productInfoList;

    /**
     * Gson maps by field name, so the JSON key is kId whatever this getter is called.
     */
    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getKindMark() {
        return kindMark;
    }

    public void setKindMark(String kindMark) {
        this.kindMark = kindMark;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public ArrayList<Loan> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(ArrayList<Loan> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public String getKindPic() {
        return kindPic;
    }

    public void setKindPic(String kindPic) {
        this.kindPic = kindPic;
    }
}
