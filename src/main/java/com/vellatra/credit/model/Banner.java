/*
 * Serializable home banner holding a picture address and its link, both read-only strings.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 首页banner
 */
public class Banner implements Serializable {
    private String pic;
    private String urlStr;

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
