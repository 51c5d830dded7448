/*
 * Click handler whose target type depends on kind. Kinds 0 and 1 treat the target as a
 * MainActivity and finish it; any other kind treats it as a TextInputLayout and toggles masking of
 * its edit text.
 */
package app.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import nu.bi.binuvpn.MainActivity;

public final class PasswordToggleListener implements View.OnClickListener {

    public final int kind;
    public final Object target;



    public PasswordToggleListener(Object o, int kind) {
        this.kind = kind;
        target=o;
    }

    @Override
    public void onClick(View v) {
        switch (kind){
            case 0:
                MainActivity mainActivity = (MainActivity)target;
                mainActivity.finish();
                break;
            case 1: MainActivity activity = (MainActivity)target;
                       activity.finish();
                       break;
            default:
                TextInputLayout delegate = (TextInputLayout) target;
                TextView tv = delegate.getEditText();
                if (tv != null) {
                    // The cursor position is saved before the transformation changes and restored
                    // afterwards, so the caret stays where it was.
                    int cursor_position = tv.getSelectionEnd();
                    TextView etPassword = delegate.getEditText();
                    // True when the text is currently masked by PasswordTransformationMethod;
                    // masking is then removed, and otherwise it is applied.
                    boolean isShowingPassword = (etPassword != null) && (etPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
                    TextView pv = delegate.getEditText();
                    pv.setTransformationMethod(isShowingPassword ? null : PasswordTransformationMethod.getInstance());
                    if (cursor_position >= 0) {
                        delegate.getEditText().setSelection(cursor_position);
                    }
                    // Updates the end icon's drawable state to match the new masking.
                    delegate.refreshEndIconDrawableState();
                }
        }
    }
}
