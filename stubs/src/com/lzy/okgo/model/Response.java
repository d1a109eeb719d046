// Stand-in for OkGo's Response: the converted body and the HTTP code (-1 when no answer came).
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final int code;
    private final boolean successful;

    private Response(T body, int code, boolean successful) {
        this.body = body;
        this.code = code;
        this.successful = successful;
    }

    public static <T> Response<T> success(T body, int code) {
        return new Response<>(body, code, true);
    }

    public static <T> Response<T> error(int code) {
        return new Response<>(null, code, false);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
