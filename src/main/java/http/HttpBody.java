package http;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class HttpBody implements AutoCloseable {
    private final ResponseBody body;

    public HttpBody(ResponseBody body) {
        this.body = body;
    }

    public String string() throws IOException {
        return body.string();
    }

    @Override
    public void close() {
        body.close();
    }
}
