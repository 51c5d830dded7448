package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

/**
 * fragment_phone binds the same title and subtitle as fragment_notifications.
 */
public final class FragmentPhoneBindingImpl extends FragmentNotificationsBindingImpl {

    public FragmentPhoneBindingImpl(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
        super(_bindingComponent, _root);
    }
}
