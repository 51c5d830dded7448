/*
 * Bundles three views into final fields fixed at construction, with no lookup or null checks of
 * its own.
 */
package app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the root layout, progress bar and bottom navigation of a screen.
 */
public final class BindingViews {

    public final ConstraintLayout root;
    public final ContentLoadingProgressBar progressBar;
    public final BottomNavigationView bottomNav;

    public BindingViews(ConstraintLayout root, ContentLoadingProgressBar progressBar, BottomNavigationView bottomNav) {
        this.root = root;
        this.progressBar = progressBar;
        this.bottomNav = bottomNav;
    }
}
