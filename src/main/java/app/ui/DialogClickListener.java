package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import nu.bi.binuvpn.MainActivity;
import nu.bi.binuvpn.RegistrationActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener{
    public final int kind;
    public final AppCompatActivity owner;

    public DialogClickListener(AppCompatActivity owner,int kind) {
        this.kind=kind;
        this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind){
            case 0:
                final MainActivity mainActivity = (MainActivity) owner;
                mainActivity.finish();
                break;
            case 1: final MainActivity activity = (MainActivity) owner;
                activity.finish();
                break;
            default:
                final RegistrationActivity theActivity = (RegistrationActivity) owner;
                Log.d("RegistrationActivity", "showOtpDialog: Restart ");
                Intent intent = Intent.makeRestartActivityTask(theActivity.getComponentName());
                theActivity.startActivity(intent);
                break;
        }


    }

}
