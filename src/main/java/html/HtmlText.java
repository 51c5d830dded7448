package html;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public final class HtmlText {
    public static Spanned fromHtml(String source) {
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
