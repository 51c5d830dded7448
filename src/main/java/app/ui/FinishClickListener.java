/*
 * Click handler that finishes the given MainActivity; every kind value takes the same action.
 */
package app.ui;

import android.view.View;

import nu.bi.binuvpn.MainActivity;

public final class FinishClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public final int kind;

    public FinishClickListener(MainActivity activity,int kind) {
        this.kind=kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind){
            case 0:
                activity.finish();
                break;
            case 1:
                 activity.finish();
                        break;
            default:
                activity.finish();
        }

    }
}
