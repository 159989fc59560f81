/*
 * Builds a request with any method name given by the caller. Whether a body exists decides where
 * the params go.
 */
package com.vellatra.credit.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** 其他方法 (HEAD 等): 有 requestBody 或 content 时作为请求体, 否则参数拼到查询串 */
public class OtherRequest extends OkHttpRequest {
    private final RequestBody requestBody;
    private final String content;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected Request generateRequest() {
        RequestBody body = requestBody;
        // A ready-made requestBody wins over content; content is wrapped as a UTF-8 plain-text
        // body only when requestBody is null.
        if (body == null && content != null) {
            body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        }
        // With no body, the params go into the query string. With a body, builder(false) skips
        // them and no form is built, so the params are not sent at all.
        return builder(body == null).method(method, body).build();
    }
}
