/*
 * Keeps a list and a switch in step with three LiveData sources of a SessionViewModel: tunnel,
 * workspace and config. Each source has its own dirty bit. executeBindings snapshots and clears
 * the bits, re-registers observers for the dirty sources and reads their current values. It then
 * sets the switch's checked state and text, the switch's start icon, and the list adapter's apps.
 * onFieldChange sets bits when an observed value changes, while setViewModel and invalidateAll set
 * bits that reach every source.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.wireguard.android.backend.Tunnel;

import ee.datafree.connect.R;
import ee.datafree.connect.BR;

import java.util.ArrayList;

import app.ui.TunnelModel;
import app.ui.Workspace;
import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.ui.home.AppListAdapter;
import app.core.SessionViewModel;

public final class ListSwitchBindingImpl extends ListSwitchBinding {
    public long dirtyFlags;

    public ListSwitchBindingImpl(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root) {
        // mapBindings returns index 0 as the root, 1 as the toggle and 2 as the list, matching the
        // argument order in the constructor below.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, null, null));
    }

    private ListSwitchBindingImpl(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root,
            @NonNull Object[] _bindings) {
        super(_bindingComponent, _root, (RecyclerView) _bindings[2], (SwitchCompat) _bindings[1]);
        this.dirtyFlags = -1;
        this.list.setTag(null);
        this.toggle.setTag(null);
        ((ConstraintLayout) _bindings[0]).setTag(null);
        _root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Bit 0x40 on its own falls inside the tunnel, workspace and config masks, so the
            // first bind refreshes everything.
            this.dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SessionViewModel viewModel = this.viewModel;
        boolean toggleChecked = false;
        String toggleText = null;
        Drawable viewModelWorkspaceValueIcon = null;
        ArrayList viewModelConfigValueIncludedApps = null;

        // Bits are 0x1 tunnel LiveData, 0x2 workspace LiveData, 0x4 TunnelModel, 0x8 config
        // LiveData, 0x10 view model, 0x20 state and 0x40 invalidate-all. The tunnel mask is 0x75,
        // workspace is 0x52 and config is 0x58. For example, setViewModel sets 0x10, which hits
        // all three masks.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Tunnel state: toggle checked state and text
            if ((dirtyFlags & 0x75L) != 0) {
                LiveData viewModelTunnel = viewModel != null ? viewModel.tunnel : null;
                // This registers the current tunnel LiveData in slot 0, or clears the slot when it
                // is null, so that later value changes arrive at onFieldChange with id 0.
                updateLiveDataRegistration(0, viewModelTunnel);

                final TunnelModel t = viewModelTunnel != null ? (TunnelModel) viewModelTunnel.getValue() : null;
                // The TunnelModel itself is observed in slot 2, so a change to its state property
                // sets bit 0x20 and the switch is refreshed.
                updateRegistration(2, t);

                // The switch is checked only when the state equals UP. A null view model, a null
                // value or any other state leaves it unchecked.
                toggleChecked = (t != null ? t.state : null) == Tunnel.State.UP;
                dirtyFlags |= toggleChecked ? 0x100L : 0x80L;
                toggleText = toggleChecked ? "CONNECTED" : "";
            }

            // Workspace icon
            if ((dirtyFlags & 0x52L) != 0) {
                LiveData viewModelWorkspace = viewModel != null ? viewModel.workspace : null;
                updateLiveDataRegistration(1, viewModelWorkspace);

                final Workspace w = viewModelWorkspace != null ? (Workspace) viewModelWorkspace.getValue() : null;
                if (w != null) {
                    // With no workspace value the icon stays null, and the start drawable is
                    // removed below.
                    viewModelWorkspaceValueIcon = w.icon;
                }
            }

            // Included applications of the config
            if ((dirtyFlags & 0x58L) != 0) {
                LiveData viewModelConfig = viewModel != null ? viewModel.config : null;
                updateLiveDataRegistration(3, viewModelConfig);

                final BinuConfig b = viewModelConfig != null ? (BinuConfig) viewModelConfig.getValue() : null;
                if (b != null) {
                    viewModelConfigValueIncludedApps = b.includedApps;
                }
            }
        }
        // The adapter's app list is replaced with the config's included apps. If there is no
        // adapter yet, or the config has no value, the list keeps its old items.
        if ((dirtyFlags & 0x58L) != 0) {
            AppListAdapter adapter = (AppListAdapter) this.list.getAdapter();
            if (adapter != null && viewModelConfigValueIncludedApps != null) {
                adapter.apps.clear();
                adapter.apps.addAll(viewModelConfigValueIncludedApps);
                adapter.notifyDataSetChanged();
            }
        }
        if ((dirtyFlags & 0x52L) != 0) {
            TextView textViewAdapterToggle = this.toggle;
            Log.d("BindingAdapters", "setDrawableStart: Switch");
            // The icon goes on the start side, which is the right side in right-to-left layouts; a
            // null icon clears it.
            textViewAdapterToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(viewModelWorkspaceValueIcon, null, null, null);
        }
        if ((dirtyFlags & 0x75L) != 0) {

            // Don't set checked state to the switch if it is already in that state
            {
                final SwitchCompat switchView = this.toggle;
                final boolean checkedState = toggleChecked;
                if (switchView.isChecked() != checkedState) {
                    switchView.setChecked(checkedState);
                }
            }

            // The text follows the checked state: "CONNECTED" when up, empty otherwise.
            TextViewBindingAdapter.setText(this.toggle, toggleText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    // Marks the dirty bit of the observed field that changed
    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object obj, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the tunnel LiveData; a whole-value change sets 0x1.
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x1L;
                    }
                    return true;
                }
                // A state change from slot 0 or slot 2 sets 0x20, which is part of the tunnel mask
                // 0x75. Returning true asks for a rebind.
                if (fieldId == BR.state) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x20L;
                    }
                    return true;
                }
                return false;
            case 1:
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x2L;
                    }
                    return true;
                }
                return false;
            case 2:
                // Slot 2 is the TunnelModel; a whole-object change sets 0x4.
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x4L;
                    }
                    return true;
                }
                if (fieldId == BR.state) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x20L;
                    }
                    return true;
                }
                return false;
            case 3:
                // Slot 3 is the config LiveData; a change sets 0x8, which is part of the config
                // mask 0x58.
                if (fieldId == BR._all) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x8L;
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void setViewModel(@Nullable SessionViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x10 is part of every mask, so a new view model refreshes all three sources.
            this.dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Pending bits are replaced rather than merged, because 0x40 alone already covers
            // every mask.
            this.dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            // A value that is not a SessionViewModel makes this cast throw ClassCastException.
            setViewModel((SessionViewModel) variable);
            return true;
        }
        return false;
    }
}
