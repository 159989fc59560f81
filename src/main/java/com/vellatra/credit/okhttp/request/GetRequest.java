/*
 * Builds a GET request through the shared builder with withQuery true, so every param is sent in
 * the URL query string.
 */
package com.vellatra.credit.okhttp.request;

import java.util.Map;

import okhttp3.Request;

public class GetRequest extends OkHttpRequest {
    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected Request generateRequest() {
        return builder(true).get().build();
    }
}
