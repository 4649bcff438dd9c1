/*
 * Reads an InputStream fully into memory through a 1 KB buffer, closes it and decodes it with the
 * platform default charset. On IOException it returns "", because out is assigned only after the
 * read loop. parseJson hands the text to JsonParser's builder.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class StreamUtils {

    public static String readStreamToString(InputStream is) {
        ByteArrayOutputStream bo = null;
        String out = "";
        try {
            bo = new ByteArrayOutputStream();
            int i;
            byte[] buffer = new byte[1024];
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            is.close();

            out = bo.toString();
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Builds a new parser for each call; nothing is cached between calls.
     */
    public static JSONObject parseJson(String jsonStr) {
        return new JsonParser.JsonBuilder(jsonStr).build().parse();
    }
}
