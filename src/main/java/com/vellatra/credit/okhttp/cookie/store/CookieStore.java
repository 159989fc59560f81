package com.vellatra.credit.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 管理Cookie 和相关的URL， 使用get 方法获取Cookies
 */
public interface CookieStore
{
    /**
     * 保存Cookies
     * @param uri url
     * @param cookie cookies
     */
    void add(HttpUrl uri, List<Cookie> cookie);

    /**
     * 通过url获取Cookies
     * @param uri url
     * @return url对应的Cookies
     */
    List<Cookie> get(HttpUrl uri);

    /**
     * 返回所有当前存在的Cookies
     * @return all cookies
     */
    List<Cookie> getCookies();

    /**
     * 删除指定url的Cookie信息
     * @param uri Cookie对应的url
     * @param cookie 将要删除的Cookie
     * @return if removed, return true;
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * 删除所有的Cookies
     * @return if removed, return true;
     */
    boolean removeAll();
}
