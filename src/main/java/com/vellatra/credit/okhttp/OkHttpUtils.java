/*
 * Requests go out through builders from get or post, and execute sends a built Request on one
 * shared OkHttpClient. The call order per request is: onBefore on the caller's thread, then the
 * Call is queued and recorded; its outcome goes through deliver, which drops the record and calls
 * onResponse or onError, then onAfter. The recorded calls let cancelTag find and cancel requests
 * by tag while they are pending.
 */
package com.vellatra.credit.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.vellatra.credit.okhttp.builder.GetBuilder;
import com.vellatra.credit.okhttp.builder.PostFormBuilder;
import com.vellatra.credit.okhttp.callback.Callback;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求入口: 回调在主线程, 系统属性 credit.server 设置时请求发往该地址 (保留路径和参数)
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list, because calls are added on callers' threads, removed on the main
     * thread and iterated by cancelTag, and its iterators work on a snapshot that later removals
     * cannot disturb.
     */
    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * HttpUrl.get throws IllegalArgumentException if either the url or the property value is not a
     * valid HTTP URL.
     */
    public static HttpUrl serverUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("credit.server");
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        // Only scheme, host and port are copied from the property; the original path, query and
        // fragment stay, and any path in the property is ignored.
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public <T> void execute(Request request, final Callback<T> callback) {
        // onBefore runs at once on the calling thread, before the call is queued, so it is on the
        // main thread only if the caller is.
        callback.onBefore(request);
        Call call = mOkHttpClient.newCall(request);
        mCalls.add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A response outside the 2xx range becomes an IOException, so it reaches
                    // onError through the catch below and is never parsed.
                    if (!response.isSuccessful()) {
                        throw new IOException("response code " + response.code());
                    }
                    // Parsing runs on OkHttp's background thread; only the parsed result is posted
                    // to the main thread.
                    deliver(call, callback, callback.parseNetworkResponse(response), null);
                } catch (Exception e) {
                    deliver(call, callback, null, e);
                } finally {
                    // Closing in finally releases the response whether parsing worked or threw.
                    response.close();
                }
            }
        });
    }

    private <T> void deliver(final Call call, final Callback<T> callback, final T result, final Exception e) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                mCalls.remove(call);
                // A call cancelled after its response was parsed still ends in onError with a
                // "Canceled" IOException, so a cancelled request never reaches onResponse.
                if (e == null && !call.isCanceled()) {
                    callback.onResponse(result);
                } else {
                    callback.onError(call, e != null ? e : new IOException("Canceled"));
                }
                // onAfter runs after either branch.
                callback.onAfter();
            }
        });
    }

    public void cancelTag(Object tag) {
        for (Call call : mCalls) {
            if (tag.equals(call.request().tag())) {
                // Cancelling does not remove the call from the list; it leaves when deliver runs
                // for it.
                call.cancel();
            }
        }
    }
}
