// Stand-in for OkGo's Response: the converted body, the HTTP code (-1 when no answer came) and
// the failure, if any.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final int code;
    private final Throwable exception;
    private final boolean successful;

    private Response(T body, int code, Throwable exception, boolean successful) {
        this.body = body;
        this.code = code;
        this.exception = exception;
        this.successful = successful;
    }

    public static <T> Response<T> success(T body, int code) {
        return new Response<>(body, code, null, true);
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        return new Response<>(null, code, exception, false);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + ", exception=" + exception + "}";
    }
}
