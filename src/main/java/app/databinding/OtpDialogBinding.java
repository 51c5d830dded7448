/*
 * Abstract binding for a one-time-code dialog layout. It exposes the container, an error-message
 * text and six edit fields, and has no bound variables. inflate builds it from the dialog layout
 * without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ee.datafree.connect.R;

public abstract class OtpDialogBinding extends ViewDataBinding {
    public static final int LAYOUT_ID = 0;

    @NonNull
    public final LinearLayout otpLayout;

    @NonNull
    public final AppCompatTextView errorMessage;

    @NonNull
    public final AppCompatEditText value1;

    @NonNull
    public final AppCompatEditText value2;

    @NonNull
    public final AppCompatEditText value3;

    @NonNull
    public final AppCompatEditText value4;

    @NonNull
    public final AppCompatEditText value5;

    @NonNull
    public final AppCompatEditText value6;

    public OtpDialogBinding(@NonNull Object _bindingComponent, @NonNull View _root, @NonNull LinearLayout otpLayout,
                               @NonNull AppCompatTextView errorMessage, @NonNull AppCompatEditText value1, @NonNull AppCompatEditText value2,
                               @NonNull AppCompatEditText value3, @NonNull AppCompatEditText value4,
                               @NonNull AppCompatEditText value5, @NonNull AppCompatEditText value6) {
        // No observable slots are reserved because this layout binds no expressions.
        super(_bindingComponent, _root, 0);
        this.otpLayout = otpLayout;
        this.errorMessage = errorMessage;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
    }

    @NonNull
    public static OtpDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToParent false, the caller attaches the returned root, for
        // example as dialog content.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_otp, null, false);
    }
}
