/*
 * Mutable profile of the signed-in user, with a getter and setter for each field. Counts and
 * points are kept as strings. The portrait Bitmap is in a transient field, which JSON mappers that
 * skip transient fields, such as Gson by default, leave out, so it has to be set on its own.
 * toString lists every field except the portrait.
 */
package com.vellatra.credit.model;

import android.graphics.Bitmap;

/**
 * 用户信息
 */
public class User {
    private String id;
    private String name;
    private String mobile;
    private String pic;
    private String gender;
    private String province;
    private String city;
    private String birth;
    private String myCardCount;
    /**
     * Points are kept as text while AmassAdapter takes points as an int, so code moving the value
     * between them has to parse this string.
     */
    private String integral;
    private String actCount;
    private transient Bitmap portrait; // 头像, 不在JSON中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getMyCardCount() {
        return myCardCount;
    }

    public void setMyCardCount(String myCardCount) {
        this.myCardCount = myCardCount;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getActCount() {
        return actCount;
    }

    public void setActCount(String actCount) {
        this.actCount = actCount;
    }

    public Bitmap getPortrait() {
        return portrait;
    }

    /**
     * The Bitmap lives only in this object's memory; it does not appear in toString.
     */
    public void setPortrait(Bitmap portrait) {
        this.portrait = portrait;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", pic='" + pic + '\'' +
                ", gender='" + gender + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", birth='" + birth + '\'' +
                ", myCardCount='" + myCardCount + '\'' +
                ", integral='" + integral + '\'' +
                ", actCount='" + actCount + '\'' +
                '}';
    }
}
