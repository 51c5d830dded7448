/*
 * Abstract binding with title and subtitle TextViews bound to a nullable ItemViewModel; subclasses
 * supply setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.core.ItemViewModel;

public abstract class TitleSubtitleBinding extends ViewDataBinding {
    public static final int LAYOUT_ID = 0;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @Nullable
    public ItemViewModel viewModel;

    public TitleSubtitleBinding(@NonNull Object _bindingComponent, @NonNull View _root,
            @NonNull TextView title, @NonNull TextView subtitle) {
        // Two observable slots are reserved for the subclass's registrations.
        super(_bindingComponent, _root, 2);
        this.title = title;
        this.subtitle = subtitle;
    }

    public abstract void setViewModel(@Nullable ItemViewModel viewModel);
}
