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

    public final ConstraintLayout a;
    public final TextView b;
    public final AppCompatButton c;
    public final AppCompatSpinner d;
    public final TextView e;
    public final EditText f;
    public final ContentLoadingProgressBar g;
    public final TextView h;
    public final ContentLoadingProgressBar progressBar;

    public RegistrationBinding(ConstraintLayout layout, TextView brand, AppCompatButton button, AppCompatSpinner spinner,
            TextView description, EditText phone, ContentLoadingProgressBar progress, TextView version) {
        this.a = layout;
        this.b = brand;
        this.c = button;
        this.d = spinner;
        this.e = description;
        this.f = phone;
        this.g = progress;
        this.h = version;
        this.progressBar = progress;
    }
}
