/*
 * Dialog button handler that, for every kind, clears the stored private key through AppUtils,
 * opens RegistrationActivity and finishes the main activity. The key is removed before the new
 * activity starts, so the in-memory preferences no longer hold it when registration begins.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import nu.bi.binuvpn.MainActivity;
import nu.bi.binuvpn.RegistrationActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int kind;

    public MainDialogListener(MainActivity mainActivity,int kind) {
        this.kind=kind;
        activity=mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind){
            case 0:
                AppUtils.clearPrivateKey();
                activity.startActivity(new Intent(activity, RegistrationActivity.class));
                activity.finish();
                break;
            default:
                AppUtils.clearPrivateKey();
                activity.startActivity(new Intent(activity, RegistrationActivity.class));
                activity.finish();
        }

    }
}
