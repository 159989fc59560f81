/*
 * Serializable guide article with id, title, picture, timestamp and body. The body getter is
 * spelled getnContent, unlike Help's getNContent, so callers have to use this exact name.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 攻略
 */
public class Strategy implements Serializable {
    private String id;
    private String title;
    private String pic;
    private String stamp;
    private String nContent;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getStamp() {
        return stamp;
    }

    public String getnContent() {
        return nContent;
    }
}
