/*
 * Holds the registration screen's views in final fields, set once by the constructor so callers
 * reach each view directly.
 */
package app.databinding;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

/**
 * Views of the registration screen (activity_registration).
 */
public final class RegistrationBinding {

    public final ConstraintLayout root;
    public final TextView brand;
    public final AppCompatButton button;
    public final AppCompatSpinner spinner;
    public final TextView description;
    public final EditText phone;
    public final ContentLoadingProgressBar progressBar;
    public final TextView version;

    /**
     * Arguments map by position: the layout becomes root, and since brand, description and version
     * are all TextViews, swapping them still compiles but binds the wrong view.
     */
    public RegistrationBinding(ConstraintLayout layout, TextView brand, AppCompatButton button, AppCompatSpinner spinner,
            TextView description, EditText phone, ContentLoadingProgressBar progress, TextView version) {
        this.root = layout;
        this.brand = brand;
        this.button = button;
        this.spinner = spinner;
        this.description = description;
        this.phone = phone;
        this.progressBar = progress;
        this.version = version;
    }
}
