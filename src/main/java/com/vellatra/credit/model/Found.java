/*
 * Read-only discovery entry pairing a picture with a link; unlike most models here it is not
 * Serializable.
 */
package com.vellatra.credit.model;

/**
 * 发现
 */
public class Found {
    private String pic;
    private String urlStr;

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
