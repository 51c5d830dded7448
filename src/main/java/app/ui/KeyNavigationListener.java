/*
 * Shared key listener that moves focus to the field on the left when delete is released in an
 * empty box.
 */
package app.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public final class KeyNavigationListener implements View.OnKeyListener {
    public static final KeyNavigationListener instance = new KeyNavigationListener();

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d("RegistrationActivity", "onKey: " + keyCode + " " + event);
        boolean keyUp = event.getAction() == KeyEvent.ACTION_UP;
        // Acts on key up only, so the delete that empties a box is handled by the widget, and a
        // later delete press in the empty box moves focus back.
        if (keyUp && keyCode == KeyEvent.KEYCODE_DEL) {
            // v must be an AppCompatEditText, or this cast throws.
            AppCompatEditText editText = (AppCompatEditText) v;
            if (editText.getText().length() < 1) {
                View nextFocus = v.focusSearch(View.FOCUS_LEFT);
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                }
                // The event is consumed whenever the box is empty, even if no view lies to the
                // left; returning false otherwise lets the field handle the key.
                return true;
            }
        }
        return false;
    }
}
