/*
 * Lets a component expose the CookieStore that keeps its cookies per URL.
 */
package com.vellatra.credit.okhttp.cookie.store;

public interface HasCookieStore
{
    CookieStore getCookieStore();
}
