/*
 * Abstract data-binding holder for a row that shows an icon and a label. Its bound variable is a
 * nullable IncludedApplication, and subclasses implement setViewModel to push it into the views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import nu.bi.binuvpn.BinuConfig;

public abstract class ContentItemBinding extends ViewDataBinding {
    public static final int LAYOUT_ID = 0;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    @Nullable
    public BinuConfig.IncludedApplication viewModel;

    public ContentItemBinding(@NonNull Object _bindingComponent, @NonNull View _root, @NonNull ImageView icon,
            @NonNull TextView label) {
        // Zero observable field slots are reserved because nothing this binding shows is observed
        // for changes.
        super(_bindingComponent, _root, 0);
        this.icon = icon;
        this.label = label;
    }

    public abstract void setViewModel(@Nullable BinuConfig.IncludedApplication viewModel);
}
