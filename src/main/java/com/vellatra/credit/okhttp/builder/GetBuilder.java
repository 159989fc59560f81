/*
 * Builder for GET requests: build passes the collected url, tag, params and headers to GetRequest
 * and returns that request's RequestCall.
 */
package com.vellatra.credit.okhttp.builder;

import com.vellatra.credit.okhttp.request.GetRequest;
import com.vellatra.credit.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers).build();
    }
}
