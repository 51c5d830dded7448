/*
 * Applies system window insets to a bottom sheet view. It records the top inset and, depending on
 * the behavior's flags, the bottom and gesture insets on the behavior. It adds system-bar insets
 * to the view's initial padding and replaces the chosen margins with insets. When the bottom inset
 * or the gesture inset may have changed, it asks the behavior to recompute the peek height.
 */
package app.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

public final class WindowInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {

    public final BottomSheetBehavior behavior;
    public final boolean resetPeekHeight;

    public WindowInsetsListener(BottomSheetBehavior behavior, boolean resetPeekHeight) {
        this.behavior = behavior;
        this.resetPeekHeight = resetPeekHeight;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(
            @NonNull View v,
            @NonNull WindowInsetsCompat insets,
            @NonNull ViewUtils.RelativePadding initialPadding) {
        final Insets systemBars     = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        final Insets gestureInsets  = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());

        // The top inset is stored whatever the flags say.
        behavior.insetTop = systemBars.top;
        final boolean isLayoutRtl = ViewUtils.isLayoutRtl(v);

        int bottomPadding    = v.getPaddingBottom();
        int leftPadding      = v.getPaddingLeft();
        int rightPadding     = v.getPaddingRight();

        if (behavior.paddingBottomSystemWindowInsets) {
            behavior.insetBottom = insets.getSystemWindowInsetBottom();
            // Starting from the initial padding rather than the current one keeps repeated
            // dispatches from piling up. For example, initial 16 plus inset 48 gives 64 on every
            // pass, not 112 on the second.
            bottomPadding = initialPadding.bottom + behavior.insetBottom;
        }

        // Start/end padding swap sides in right-to-left layouts
        if (behavior.paddingLeftSystemWindowInsets) {
            leftPadding = (isLayoutRtl ? initialPadding.end : initialPadding.start) + systemBars.left;
        }
        if (behavior.paddingRightSystemWindowInsets) {
            rightPadding = (isLayoutRtl ? initialPadding.start : initialPadding.end) + systemBars.right;
        }

        boolean isMarginChanged;

        // The cast requires MarginLayoutParams; any other layout params type throws
        // ClassCastException.
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        int leftMargin  = mlp.leftMargin;
        int rightMargin = mlp.rightMargin;
        int topMargin   = mlp.topMargin;
        // isMarginChanged becomes true once any enabled margin differs from its current value, and
        // the later checks stop comparing after that.
        if (behavior.marginLeftSystemWindowInsets) {
            leftMargin  = systemBars.left;
            isMarginChanged = mlp.leftMargin != leftMargin;
        } else {
            isMarginChanged = false;
        }
        if (behavior.marginRightSystemWindowInsets) {
            rightMargin = systemBars.right;
            if (!isMarginChanged) isMarginChanged = mlp.rightMargin != rightMargin;
        }

        if (behavior.marginTopSystemWindowInsets) {
            topMargin = systemBars.top;
            if (!isMarginChanged) isMarginChanged = mlp.topMargin != topMargin;
        }

        // All three margins are written together, with disabled ones keeping their old values.
        // Layout params are only reapplied when something differs, which avoids a needless layout
        // pass.
        if (isMarginChanged) {
            mlp.leftMargin  = leftMargin;
            mlp.rightMargin = rightMargin;
            mlp.topMargin   = topMargin;

            v.setLayoutParams(mlp);
        }

        // Top padding is left as it was; only left, right and bottom follow the insets.
        v.setPadding(leftPadding, v.getPaddingTop(), rightPadding, bottomPadding);

        if (resetPeekHeight) {
            behavior.gestureInsetBottom = gestureInsets.bottom;
        }

        if (behavior.paddingBottomSystemWindowInsets || resetPeekHeight) {
            behavior.updatePeekHeight(false);
        }

        // The insets are returned unchanged.
        return insets;
    }
}
