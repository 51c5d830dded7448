/*
 * Dialog button handler that dismisses for kind 0 and cancels for any other kind; two shared
 * instances cover both cases, so callers need not create their own.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public static final DialogDismissListener dismissListener = new DialogDismissListener(0);

    public static final DialogDismissListener cancelListener = new DialogDismissListener(1);

    public final int kind;
    public DialogDismissListener(int kind){
        this.kind=kind;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind){
            case 0:
                dialog.dismiss();
                break;
            default:
                // Unlike dismiss, cancel also fires any OnCancelListener before the dialog closes.
                dialog.cancel();
        }
    }
}
