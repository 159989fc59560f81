/*
 * Turns an OkHttp response body into a JSONObject for callbacks. When the body is empty or is not
 * valid JSON, it returns a fixed object whose "ret" is "500" instead.
 */
package com.vellatra.credit.okhttp.callback;

import com.vellatra.credit.utils.LogUtil;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONCallBack extends Callback<JSONObject> {
    @Override
    public JSONObject parseNetworkResponse(Response response) throws IOException {
        // The body is consumed here as one string, so it cannot be read again later.
        String json=response.body().string();
        try {
            if (!json.isEmpty()) {
                LogUtil.e("JSON","0000");
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            LogUtil.e("okhttp",e.getMessage());
        }
        // Reached for an empty body and after a parse failure, so callers always get the same
        // fallback shape.
        JSONObject jsonObject= null;
        try {
            LogUtil.e("JSON","1111");
            jsonObject = new JSONObject("{\"ret\":\"500\"}");
        } catch (JSONException e1) {
            e1.printStackTrace();
            LogUtil.e("JSON","2222");
        }
        return jsonObject;
    }
}
