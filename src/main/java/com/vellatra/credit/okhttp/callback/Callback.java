/*
 * Base class for response handlers. A subclass turns the raw Response into a value of type T,
 * which is then passed to onResponse; failures go to onError, and the progress and bracketing
 * hooks are optional no-ops.
 */
package com.vellatra.credit.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** onBefore 在调用线程; onResponse/onError 之后总是 onAfter, 都在主线程; parseNetworkResponse 在工作线程 */
public abstract class Callback<T> {
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public void inProgress(float progress, long total) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
