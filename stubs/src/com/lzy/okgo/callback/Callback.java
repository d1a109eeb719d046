// Stand-in for OkGo's Callback: turns the HTTP answer into T, then gets the result on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Runs on OkHttp's thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    /** A non-2xx answer (its code) or no answer at all (code -1). */
    void onError(Response<T> response);
}
