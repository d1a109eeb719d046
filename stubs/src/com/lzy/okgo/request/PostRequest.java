// Stand-in for OkGo's PostRequest: the params are sent as a form body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] p : params) form.add(p[0], p[1]);
        return new okhttp3.Request.Builder().url(url).post(form.build()).build();
    }
}
