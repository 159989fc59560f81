/*
 * Builder for form POST requests: build passes url, tag, params and headers to PostFormRequest and
 * returns its RequestCall.
 */
package com.vellatra.credit.okhttp.builder;

import com.vellatra.credit.okhttp.request.PostFormRequest;
import com.vellatra.credit.okhttp.request.RequestCall;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers).build();
    }
}
