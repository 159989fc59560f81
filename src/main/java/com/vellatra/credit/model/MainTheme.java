/*
 * Mutable home-screen theme entry with a title, content text and an icon held as an int resource
 * id rather than a picture address; each field has a getter and a setter.
 */
package com.vellatra.credit.model;

/**
 * 首页主题
 */
public class MainTheme {
    private String title;
    private int image; // 图标资源id
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
