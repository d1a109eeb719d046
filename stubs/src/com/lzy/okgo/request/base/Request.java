// Stand-in for OkGo's request builder (com.lzy.okgo.request.base.Request): params, tag (kept by
// nothing, as nothing cancels by tag) and execute, sent through OkHttp on its own threads, the
// callback posted to the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final List<String[]> params = new ArrayList<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        // A null value is left out, as there is nothing to send.
        if (value != null) params.add(new String[]{key, value});
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        return (R) this;
    }

    /** Builds the OkHttp request from url and params. */
    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (IllegalArgumentException e) {
            deliver(callback, Response.<T>error(-1));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(-1));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    T body = callback.convertResponse(raw);
                    deliver(callback, raw.isSuccessful() ? Response.success(body, code) : Response.<T>error(code));
                } catch (Throwable e) {
                    deliver(callback, Response.<T>error(code));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
            }
        });
    }
}
