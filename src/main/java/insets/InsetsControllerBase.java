package insets;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Hides the soft keyboard of a window through {@link WindowInsetsControllerCompat}.
 */
public class InsetsControllerBase {
    public final WindowInsetsControllerCompat controller;

    public InsetsControllerBase(Window window) {
        this(window, window.getDecorView());
    }

    InsetsControllerBase(Window window, View view) {
        controller = new WindowInsetsControllerCompat(window, view);
    }

    public void hideKeyboard() {
        controller.hide(WindowInsetsCompat.Type.ime());
    }
}
