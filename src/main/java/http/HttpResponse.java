package http;

import okhttp3.Response;

public final class HttpResponse {
    public final HttpBody body;
    public final int code;
    public final String message;
    private final Response response;

    public HttpResponse(Response response) {
        this.response = response;
        this.body = response.body() != null ? new HttpBody(response.body()) : null;
        this.code = response.code();
        this.message = response.message();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }
}
