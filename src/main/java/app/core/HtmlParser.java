package app.core;

import android.text.Html;

/**
 * Turns HTML text sent by the server into a displayable CharSequence, treating null as an empty
 * string.
 */
public class HtmlParser {

    public static CharSequence fromHtml(String source, Html.TagHandler tagHandler) {
        // With a null image getter, <img> tags show a placeholder instead of a loaded image.
        return Html.fromHtml(source == null ? "" : source, null, tagHandler);
    }
}
