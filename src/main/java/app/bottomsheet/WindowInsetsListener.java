package app.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import graphicscompat.EdgeInsets;
import viewcompat.WindowInsetsWrapper;
import viewutils.ViewUtil;

public final class WindowInsetsListener implements ViewUtil.OnApplyInsetsListener {

    public final BottomSheetBehavior behavior;
    public final boolean resetPeekHeight;

    public WindowInsetsListener(BottomSheetBehavior behavior, boolean resetPeekHeight) {
        this.behavior = behavior;
        this.resetPeekHeight = resetPeekHeight;
    }

    @NonNull
    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(
            @NonNull View v,
            @NonNull WindowInsetsWrapper insets,
            @NonNull ViewUtil.RelativePadding initialPadding) {
        final int    systemBarTypes = 7;

        final EdgeInsets systemBars     = insets.getInsets(systemBarTypes);
        final EdgeInsets gestureInsets  = insets.getInsets(32);

        behavior.w = systemBars.top;
        final boolean isLayoutRtl = ViewUtil.isLayoutRtl(v);

        int bottomPadding    = v.getPaddingBottom();
        int leftPadding      = v.getPaddingLeft();
        int rightPadding     = v.getPaddingRight();

        if (behavior.o) {
            behavior.v = insets.getBottomInset();
            bottomPadding = initialPadding.bottom + behavior.v;
        }

        // Start/end padding swap sides in right-to-left layouts
        if (behavior.p) {
            leftPadding = (isLayoutRtl ? initialPadding.end : initialPadding.start) + systemBars.left;
        }
        if (behavior.q) {
            rightPadding = (isLayoutRtl ? initialPadding.start : initialPadding.end) + systemBars.right;
        }

        boolean isMarginChanged;

        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        int leftMargin  = mlp.leftMargin;
        int rightMargin = mlp.rightMargin;
        int topMargin   = mlp.topMargin;
        if (behavior.s) {
            leftMargin  = systemBars.left;
            isMarginChanged = mlp.leftMargin != leftMargin;
        } else {
            isMarginChanged = false;
        }
        if (behavior.t) {
            rightMargin = systemBars.right;
            if (!isMarginChanged) isMarginChanged = mlp.rightMargin != rightMargin;
        }

        if (behavior.u) {
            topMargin = systemBars.top;
            if (!isMarginChanged) isMarginChanged = mlp.topMargin != topMargin;
        }

        if (isMarginChanged) {
            mlp.leftMargin  = leftMargin;
            mlp.rightMargin = rightMargin;
            mlp.topMargin   = topMargin;

            v.setLayoutParams(mlp);
        }

        v.setPadding(leftPadding, v.getPaddingTop(), rightPadding, bottomPadding);

        if (resetPeekHeight) {
            behavior.m = gestureInsets.bottom;
        }

        if (behavior.o || resetPeekHeight) {
            behavior.J();
        }

        return insets;
    }
}
