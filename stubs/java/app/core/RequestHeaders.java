package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the image-loading library's request headers (stubs/java/UHvcr) and their builder.
 */
public class RequestHeaders {

    final Map<String, String> headers;

    private RequestHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public static class Builder {

        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestHeaders build() {
            return new RequestHeaders(new LinkedHashMap<>(headers));
        }
    }
}
