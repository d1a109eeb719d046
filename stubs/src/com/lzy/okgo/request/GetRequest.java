// Stand-in for OkGo's GetRequest: the params are added to the URL's query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (String[] p : params) builder.addQueryParameter(p[0], p[1]);
        return new okhttp3.Request.Builder().url(builder.build()).get().build();
    }
}
