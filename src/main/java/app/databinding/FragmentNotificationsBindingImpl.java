/*
 * Binds an ItemViewModel's title and subtitle to two TextViews. Changes are tracked as bits in
 * dirtyFlags: setViewModel sets bit 1, invalidateAll sets bit 2, and executeBindings takes and
 * clears the flags under the object's lock, then writes both texts when either bit is set. Each
 * change also calls requestRebind to schedule that pass.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ee.datafree.connect.BR;
import ee.datafree.connect.R;

import app.core.ItemViewModel;

public class FragmentNotificationsBindingImpl extends TitleSubtitleBinding {
    public long dirtyFlags;

    public FragmentNotificationsBindingImpl(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
        // mapBindings gathers three views; index 0 is the root and indexes 1 and 2 are the title
        // and subtitle TextViews.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, null, null));
    }

    private FragmentNotificationsBindingImpl(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root,
            @NonNull Object[] _bindings) {
        super(_bindingComponent, _root, (TextView) _bindings[1], (TextView) _bindings[2]);
        this.dirtyFlags = -1;
        this.title.setTag(null);
        this.subtitle.setTag(null);
        ((View) _bindings[0]).setTag(null);
        // Tagging the root with this binding lets the data binding library find it again from the
        // view.
        _root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Reading the field into a local keeps this pass on one model; a null model leaves both
        // texts null below.
        ItemViewModel viewModel = this.viewModel;
        String viewModelTitle = null;
        String viewModelSubtitle = null;

        // Example: after setViewModel the flags are 1, and 1 & 3 is 1, so both texts are
        // rewritten.
        if ((dirtyFlags & 3) != 0 && viewModel != null) {
            viewModelTitle = viewModel.title;
            viewModelSubtitle = viewModel.subtitle;
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.title, viewModelTitle);
            TextViewBindingAdapter.setText(this.subtitle, viewModelSubtitle);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so an earlier bit 1 is replaced; either bit passes the mask
            // of 3 all the same.
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object obj, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((ItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(@Nullable ItemViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }
}
