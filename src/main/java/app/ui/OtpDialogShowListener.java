/*
 * Runs once the OTP dialog is shown and installs an OtpSubmitListener on its positive button.
 */
package app.ui;

import android.content.DialogInterface;

import android.widget.Button;

import app.databinding.OtpDialogBinding;

import nu.bi.binuvpn.RegistrationActivity;

public final class OtpDialogShowListener implements DialogInterface.OnShowListener{

    public final RegistrationActivity activity;

    public final OtpDialogBinding binding;

    public OtpDialogShowListener(RegistrationActivity activity,OtpDialogBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button exists only after the dialog is shown. A View click listener set on it
        // replaces the dialog's automatic dismiss, so OtpSubmitListener decides when the dialog
        // closes.
        Button controller = activity.otpDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        controller.setOnClickListener(new OtpSubmitListener(activity, binding, dialog));
    }
}
