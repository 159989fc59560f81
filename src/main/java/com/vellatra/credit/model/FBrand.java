/*
 * Serializable brand with name, picture and mark strings; FBrandAdapter shows only the name and
 * picture.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 优惠品牌
 */
public class FBrand implements Serializable {
    private String name;
    private String pic;
    private String mark;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getMark() {
        return mark;
    }
}
