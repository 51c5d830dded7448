/*
 * Maps data-binding layout tags to their generated binding classes for five layouts. The layoutIds
 * table turns a layout resource id into a local index 1 to 5. getDataBinder checks the view's tag
 * for that index and builds the matching binding. getLayoutId maps tags back to resource ids, and
 * convertBrIdToString names the bindable property ids.
 */
package nu.bi.binuvpn;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ee.datafree.connect.BR;
import ee.datafree.connect.R;

import java.util.ArrayList;
import java.util.List;

import app.databinding.ContentItemBindingImpl;
import app.databinding.FragmentNotificationsBindingImpl;
import app.databinding.FragmentPhoneBindingImpl;
import app.databinding.ListSwitchBindingImpl;
import app.databinding.OtpDialogBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Unknown layout ids read back as 0 from this table, which getDataBinder treats as "not
     * handled here".
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(5);

    static {
        layoutIds.put(R.layout.allowed_apps, 1);
        layoutIds.put(R.layout.dialog_otp, 2);
        layoutIds.put(R.layout.fragment_home, 3);
        layoutIds.put(R.layout.fragment_notifications, 4);
        layoutIds.put(R.layout.fragment_phone, 5);
    }

    @Override // androidx.databinding.DataBinderMapper
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // The base-adapters mapper is consulted as well, for layouts this mapper does not handle.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId <= 0) {
            // Returning null lets the framework try the other mappers.
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            // Inflated binding layouts carry a tag, so a view without one is rejected outright.
            throw new RuntimeException("view must have a tag");
        }
        // Each index accepts only its own "layout/<name>_0" tag. Any other tag throws, naming the
        // layout.
        if (localizedLayoutId == 1) {
            if ("layout/allowed_apps_0".equals(tag)) {
                return new ContentItemBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for allowed_apps is invalid. Received: " + tag);
        } else if (localizedLayoutId == 2) {
            if ("layout/dialog_otp_0".equals(tag)) {
                return new OtpDialogBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for dialog_otp is invalid. Received: " + tag);
        } else if (localizedLayoutId == 3) {
            if ("layout/fragment_home_0".equals(tag)) {
                return new ListSwitchBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        } else if (localizedLayoutId == 4) {
            if ("layout/fragment_notifications_0".equals(tag)) {
                return new FragmentNotificationsBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_notifications is invalid. Received: " + tag);
        } else if (localizedLayoutId != 5) {
            return null;
        } else {
            if ("layout/fragment_phone_0".equals(tag)) {
                return new FragmentPhoneBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_phone is invalid. Received: " + tag);
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root layouts are not supported, so this always returns null.
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final int getLayoutId(String tag) {
        if (tag == null) {
            // A null or unknown tag returns 0, meaning no layout.
            return 0;
        }
        switch (tag) {
            case "layout/allowed_apps_0":
                return R.layout.allowed_apps;
            case "layout/dialog_otp_0":
                return R.layout.dialog_otp;
            case "layout/fragment_home_0":
                return R.layout.fragment_home;
            case "layout/fragment_notifications_0":
                return R.layout.fragment_notifications;
            case "layout/fragment_phone_0":
                return R.layout.fragment_phone;
            default:
                return 0;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public final String convertBrIdToString(int id) {
        // Unknown ids return null.
        switch (id) {
            case BR._all:
                return "_all";
            case BR.viewModel:
                return "viewModel";
            case BR.app:
                return "app";
            case BR.state:
                return "state";
            default:
                return null;
        }
    }
}
