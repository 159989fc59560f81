/*
 * Builds a HEAD request from the url, tag, params and headers inherited from GetBuilder, with no
 * body or content type.
 */
package com.vellatra.credit.okhttp.builder;

import com.vellatra.credit.okhttp.request.OtherRequest;
import com.vellatra.credit.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
