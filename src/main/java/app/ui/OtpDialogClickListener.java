package app.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import nu.bi.binuvpn.BinuRequest;
import nu.bi.binuvpn.RegistrationActivity;

public final class OtpDialogClickListener implements DialogInterface.OnClickListener{

    public final int kind;

    public final RegistrationActivity activity;


    public OtpDialogClickListener(RegistrationActivity activity,int kind) {
        this.kind=kind;
        this.activity=activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which){
        switch (kind){
            case 0:
                RegistrationActivity action = activity;
                BinuRequest.register(action.phoneNumber, false, action);
                action.binding.progressBar.setVisibility(View.VISIBLE);
                Log.d("RegistrationActivity", "onClick: X");
                break;
            default:
                RegistrationActivity registration = activity;
                Log.d("RegistrationActivity", "showOtpDialog: Resend");
                registration.binding.progressBar.setVisibility(View.VISIBLE);
                BinuRequest.register(registration.phoneNumber, true, registration);
        }
    }
}
