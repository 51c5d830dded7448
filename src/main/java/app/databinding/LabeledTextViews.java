/*
 * Groups two TextViews with an integer kind chosen by the caller; it only stores them.
 */
package app.databinding;

import android.widget.TextView;

public final class LabeledTextViews {

    public final int kind;
    public final TextView primary;
    public final TextView secondary;

    public LabeledTextViews(TextView primary, TextView secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }
}
