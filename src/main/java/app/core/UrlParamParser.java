package app.core;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlParamParser {

    private static String extractQuery(String url) {
        String query = url.trim();
        // Only the text between the first and second '?' is kept: "p?a=1?b=2" yields "a=1".
        String[] splits = query.split("[?]");
        return query.length() > 1 && splits.length > 1 && splits[1] != null ? splits[1] : null;
    }

    public static HashMap<String, String> parse(String url) {
        HashMap<String, String> paramsId = new HashMap<>();

        Uri uri = Uri.parse(url);
        String queryParams = null;
        if (StringUtils.isNotEmpty(uri.getFragment())) {
            queryParams = extractQuery(uri.getFragment());
        }

        if (queryParams == null) {
            return paramsId;
        }

        for (String params : queryParams.split("[&]")) {
            // A value that contains '=' is cut at it, so "k=a=b" stores k=a; a duplicate key keeps
            // the last value.
            String[] splits = params.split("[=]");
            if (splits.length > 1)
                paramsId.put(splits[0], splits[1]);
            else if (!splits[0].isEmpty()) {
                paramsId.put(splits[0], "");
            }
        }

        for (Map.Entry<String, String> entry : paramsId.entrySet()) {
            Logger.logDebugWithTag("URLRequestNew", entry.getKey() + "   " + entry.getValue());
        }

        return paramsId;
    }
}
