/*
 * Concrete row binding that takes the icon and label views from the inflated layout and copies the
 * view model's logo and label into them. Bit 0x1 marks a new view model and bit 0x2 marks a full
 * invalidation. executeBindings takes and clears these bits under the lock, then updates the views
 * when either bit is set.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ee.datafree.connect.R;
import ee.datafree.connect.BR;

import nu.bi.binuvpn.BinuConfig;

public final class ContentItemBindingImpl extends ContentItemBinding {
    public long dirtyFlags;

    public ContentItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root) {
        // mapBindings returns three views: index 0 is the root ConstraintLayout, 1 the icon and 2
        // the label.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, null, null));
    }

    private ContentItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root,
            @NonNull Object[] _bindings) {
        super(_bindingComponent, _root, (ImageView) _bindings[1], (TextView) _bindings[2]);
        this.dirtyFlags = -1;
        // Once the views are found, their binding tags are cleared.
        this.icon.setTag(null);
        this.label.setTag(null);
        ((ConstraintLayout) _bindings[0]).setTag(null);
        // Registering the binding on the root view lets DataBindingUtil.getBinding find it later.
        _root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Bit 0x2 forces the first executeBindings to write the views even if no view model
            // has been set yet.
            this.dirtyFlags = 0x2L;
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
        BinuConfig.IncludedApplication viewModel = this.viewModel;
        String labelViewModelLabel = null;
        Drawable iconViewModelLogo = null;

        // Mask 3 covers bits 0x1 and 0x2. With a null view model, both locals stay null, so the
        // icon and the text are cleared. For example, setViewModel(null) sets the flags to 1 and
        // empties both views.
        if ((dirtyFlags & 3) != 0
                && viewModel != null) {

            labelViewModelLabel = viewModel.label;
            iconViewModelLogo = viewModel.logo;
        }
        if ((dirtyFlags & 3) != 0) {
            this.icon.setImageDrawable(iconViewModelLogo);
            TextViewBindingAdapter.setText(this.label, labelViewModelLabel);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object obj, int fieldId) {
        // No observable fields are registered, so no field change ever needs a rebind.
        return false;
    }

    @Override
    public final void setViewModel(@Nullable BinuConfig.IncludedApplication viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // OR-ing keeps any pending invalidation bit from being lost.
            this.dirtyFlags |= 0x1L;
        }
        // BR.app is the variable id for this binding; setVariable checks the same id.
        notifyPropertyChanged(BR.app);
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id is rejected with false. A value of the wrong type makes the cast
        // below throw.
        if (BR.app == variableId) {
            setViewModel((BinuConfig.IncludedApplication) variable);
            return true;
        }
        return false;
    }
}
