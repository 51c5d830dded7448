/*
 * Abstract binding for a screen with a RecyclerView list and a SwitchCompat toggle, bound to a
 * nullable SessionViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SessionViewModel;

public abstract class ListSwitchBinding extends ViewDataBinding {
    public static final int LAYOUT_ID = 0;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final SwitchCompat toggle;

    @Nullable
    public SessionViewModel viewModel;

    public ListSwitchBinding(@NonNull Object _bindingComponent, @NonNull View _root,
            @NonNull RecyclerView list, @NonNull SwitchCompat toggle) {
        // Four observable slots are reserved; the implementation uses ids 0 to 3 for the tunnel
        // LiveData, the workspace LiveData, the TunnelModel and the config LiveData.
        super(_bindingComponent, _root, 4);
        this.list = list;
        this.toggle = toggle;
    }

    public abstract void setViewModel(@Nullable SessionViewModel viewModel);
}
