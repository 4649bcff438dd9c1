package app.core;

import android.text.Html;

/**
 * 把服务端下发的 HTML 文字转成可显示的 CharSequence，null 当作空串。
 */
public class HtmlParser {

    public static CharSequence fromHtml(String source, Html.TagHandler tagHandler) {
        return Html.fromHtml(source == null ? "" : source, null, tagHandler);
    }
}
