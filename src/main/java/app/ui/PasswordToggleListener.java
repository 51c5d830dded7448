package app.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import k3.t_2;

import nu.bi.binuvpn.MainActivity;

public final class PasswordToggleListener implements View.OnClickListener {

    public final int kind;
    public final Object target;



    public PasswordToggleListener(Object o, int kind) {
        this.kind = kind;
        target=o;
    }

    @Override
    public void onClick(View v) {
        switch (kind){
            case 0:
                MainActivity mainActivity = (MainActivity)target;
                mainActivity.finish();
                break;
            case 1: MainActivity activity = (MainActivity)target;
                       activity.finish();
                       break;
            default:
                t_2 delegate = (t_2) target;
                TextView tv = delegate.f;
                if (tv != null) {
                    int cursor_position = tv.getSelectionEnd();
                    TextView etPassword = delegate.f;
                    boolean isShowingPassword = (etPassword != null) && (etPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
                    TextView pv = delegate.f;
                    pv.setTransformationMethod(isShowingPassword ? null : PasswordTransformationMethod.getInstance());
                    if (cursor_position >= 0) {
                        delegate.f.setSelection(cursor_position);
                    }
                    delegate.q();
                }
        }
    }
}
