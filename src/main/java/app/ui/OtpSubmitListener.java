/*
 * Handles the OTP dialog's submit button. It gathers one digit from each single-character edit
 * box, rejects codes shorter than six with a short-lived error, and otherwise sends a VERIFY
 * request. The request carries the app id, phone number, SIM country, code, public key and device
 * hash. It reads phoneNumber, keyPair and binding from RegistrationActivity and the app state from
 * BinuVpnApplication.instance, so these must be set before the button is pressed.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import ee.datafree.connect.R;

import app.databinding.OtpDialogBinding;

import nu.bi.binuvpn.BinuRequest;
import nu.bi.binuvpn.BinuVpnApplication;
import nu.bi.binuvpn.RegistrationActivity;

import org.json.JSONObject;

import com.wireguard.crypto.KeyPair;

public final class OtpSubmitListener implements View.OnClickListener{

    public final RegistrationActivity activity;
    public final OtpDialogBinding dialogHolder;
    public final DialogInterface dialog;

    public OtpSubmitListener(RegistrationActivity activity, OtpDialogBinding dialogHolder, DialogInterface dialog) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.d("RegistrationActivity", "showOtpDialog: Submit");
        StringBuilder code = new StringBuilder();
        // Boxes are read in the order getFocusables returns them; empty or multi-character boxes
        // are skipped, so the code joins only the filled boxes.
        for (View view : dialogHolder.otpLayout.getFocusables(View.FOCUS_RIGHT)) {
            if (view instanceof AppCompatEditText) {
                AppCompatEditText tv = (AppCompatEditText) view;
                CharSequence sequence = tv.getText();
                Log.d("RegistrationActivity", "showOtpDialog: digit length=" + (sequence != null ? sequence.length() : 0));
                if (sequence != null && sequence.length() == 1) {
                    code.append(sequence);
                }
            }
        }
        Log.d("RegistrationActivity", "showOtpDialog: otp length=" + code.length());
        // Six boxes with one left empty give five digits and show the error, and the dialog stays
        // open for another try.
        if (code.length() < 6) {
            dialogHolder.errorMessage.setText(R.string.err_otp_empty);
            dialogHolder.errorMessage.setVisibility(View.VISIBLE);
            // The error hides after 3000 ms; the no-argument Handler binds to the looper of the UI
            // thread that delivered the click.
            new Handler().postDelayed(() -> dialogHolder.errorMessage.setVisibility(View.GONE), 3000);
        } else {
            activity.binding.progressBar.setVisibility(View.VISIBLE);
            String phone = activity.phoneNumber;
            KeyPair kp = activity.keyPair;
            String opt = code.toString();
            JSONObject body = new JSONObject();
            try {
                body.put("appId", BinuVpnApplication.instance.appId)
                        .put("phoneNumber", phone)
                        .put("version", 11)
                        .put("countryCode", BinuVpnApplication.instance.appState.simCountry)
                        .put("otp", opt)
                        .put("publicKey", kp.getPublicKey().toBase64())
                        .put("deviceHash", BinuVpnApplication.instance.appState.computeHash());
                BinuRequest.sendRequest(BinuRequest.Endpoint.VERIFY, body, activity, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is cancelled even when building the body threw, in which case no request
            // was sent.
            dialog.cancel();
        }

    }
}
