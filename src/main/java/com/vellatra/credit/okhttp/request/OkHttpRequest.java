/*
 * Holds the url, tag, params and headers that every request kind shares. Subclasses supply
 * generateRequest, and build wraps the object in a RequestCall, which generates the Request only
 * when it is executed. The shared builder step applies the server URL rewrite, optional query
 * params, the tag and the headers.
 */
package com.vellatra.credit.okhttp.request;

import com.vellatra.credit.okhttp.OkHttpUtils;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    protected abstract Request generateRequest();

    public RequestCall build() {
        // No Request is built here; generateRequest runs only inside RequestCall.execute, so
        // fields changed before that call still take effect.
        return new RequestCall(this);
    }

    /** 地址经 credit.server 设置改写; withQuery 时参数拼到查询串 */
    protected Request.Builder builder(boolean withQuery) {
        HttpUrl.Builder urlBuilder = OkHttpUtils.serverUrl(url).newBuilder();
        // Whether params go into the URL is decided by the subclass; body-carrying requests pass
        // false so the params are not sent twice.
        if (withQuery && params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The caller's tag object rides on the Request; LoginActivity passes itself here and later
        // hands the same object to cancelTag in onDestroy.
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends rather than replaces, so each map entry becomes its own header
                // line.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }
}
