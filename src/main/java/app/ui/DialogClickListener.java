/*
 * Dialog button handler whose action depends on kind: 0 and 1 finish the owning activity, and any
 * other value restarts the activity's task.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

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
                owner.finish();
                break;
            case 1:
                owner.finish();
                break;
            default:
                Log.d("RegistrationActivity", "showOtpDialog: Restart ");
                // makeRestartActivityTask builds an intent that clears the existing task and
                // launches the owner's component as its new root.
                Intent intent = Intent.makeRestartActivityTask(owner.getComponentName());
                owner.startActivity(intent);
                break;
        }


    }

}
