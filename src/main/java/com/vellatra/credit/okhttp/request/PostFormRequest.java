/*
 * Builds a POST whose params are sent as a URL-encoded form body instead of in the query string.
 */
package com.vellatra.credit.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormRequest extends OkHttpRequest {
    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected Request generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        // builder(false) keeps the params out of the URL so they appear only in the form; a null
        // params map yields an empty form.
        return builder(false).post(form.build()).build();
    }
}
