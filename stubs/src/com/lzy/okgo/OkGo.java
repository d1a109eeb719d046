// Stand-in for the OkGo HTTP library (com.lzy.okgo): only the members the app calls, doing real
// HTTP through OkHttp 3; callbacks run on the main thread.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient = new OkHttpClient();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** A GET request; its params go into the query. */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** A POST request; its params go into a form body. */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
