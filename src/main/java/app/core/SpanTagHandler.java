package app.core;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the &lt;coin&gt; tag in the reward text: the number inside the tag is shown enlarged and
 * in red.
 */
public class SpanTagHandler implements Html.TagHandler {
    private int start;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"coin".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // Records where the tag's text starts; the spans run from here to the closing tag.
            start = output.length();
        } else if (start < output.length()) {
            output.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3B30")), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 1.3f draws the text at 130% of the surrounding size.
            output.setSpan(new RelativeSizeSpan(1.3f), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
