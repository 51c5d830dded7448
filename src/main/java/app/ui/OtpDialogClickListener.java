/*
 * Dialog button handler that shows the registration progress bar and calls BinuRequest.register
 * with the activity's phone number. Kind 0 passes false as the second argument and any other kind
 * passes true.
 */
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
                // Kind 0 issues the request before showing the progress bar; the other branch
                // shows the bar first.
                BinuRequest.register(activity.phoneNumber, false, activity);
                activity.binding.progressBar.setVisibility(View.VISIBLE);
                Log.d("RegistrationActivity", "onClick: X");
                break;
            default:
                Log.d("RegistrationActivity", "showOtpDialog: Resend");
                activity.binding.progressBar.setVisibility(View.VISIBLE);
                BinuRequest.register(activity.phoneNumber, true, activity);
        }
    }
}
