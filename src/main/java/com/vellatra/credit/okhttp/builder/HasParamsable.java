/*
 * Builder contract for setting request parameters as a whole map or singly.
 */
package com.vellatra.credit.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
