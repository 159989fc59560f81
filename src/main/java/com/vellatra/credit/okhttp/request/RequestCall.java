/*
 * Defers building the Request until execute, then passes the generated Request and the callback to
 * the execute method of the OkHttpUtils singleton.
 */
package com.vellatra.credit.okhttp.request;

import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.Callback;

public class RequestCall {
    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(okHttpRequest.generateRequest(), callback);
    }
}
