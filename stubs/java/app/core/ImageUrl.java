package app.core;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/*
 * Stand-in for the image-loading library's URL model (stubs/java/UHvcr): an image URL with the
 * request headers sent when it is fetched.
 */
public class ImageUrl {

    private final String url;
    private final RequestHeaders headers;

    public ImageUrl(String url, RequestHeaders headers) {
        this.url = url;
        this.headers = headers;
    }

    public URLConnection openConnection() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
