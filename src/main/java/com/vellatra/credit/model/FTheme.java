/*
 * Serializable theme with id, name and picture; FThemeAdapter binds the name and picture into grid
 * cells.
 */
package com.vellatra.credit.model;

import java.io.Serializable;

/**
 * 优惠主题
 */
public class FTheme implements Serializable {
    private String id;
    private String name;
    private String pic;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
