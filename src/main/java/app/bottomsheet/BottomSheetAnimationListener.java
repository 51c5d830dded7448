/*
 * Passes each frame's animated value to the behavior's MaterialShapeDrawable as its interpolation,
 * so the sheet's shape changes in step with the animator.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class BottomSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior behavior;

    public BottomSheetAnimationListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The cast requires an animator built from float values; an int or object animator makes
        // it throw ClassCastException.
        float value = (float) animation.getAnimatedValue();
        final MaterialShapeDrawable callback = behavior.materialShapeDrawable;
        // When the behavior has no shape drawable, the frame is ignored.
        if (callback != null) {
            callback.setInterpolation(value);
        }
    }
}
