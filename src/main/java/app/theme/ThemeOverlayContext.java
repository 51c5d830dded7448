package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import ee.datafree.connect.R;

public final class ThemeOverlayContext {

    /**
     * Wraps the specified {@link Context} with a {@link ContextThemeWrapper} which will apply the theme
     * for the {@link R.attr#materialThemeOverlay} and {@link android.R.attr#theme} attributes.
     *
     * @param context The context to be wrapped in order to apply the theme.
     * @param attrs The attribute set which contains the material theme overlay.
     * @param defStyleAttr An attribute in the current theme that contains a
     *     reference to a style resource that supplies default values for
     *     the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *     supplies default values for the view, used only if
     *     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *     to not look for defaults.
     * @return A {@link ContextThemeWrapper} which should be used to inflate views that need styles from
     *     the overlaid theme, or the passed in {@link Context} if there is no theme overlay
     *     in the attribute set or it is already applied.
     */
    public static Context wrapWithThemeOverlay(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // Index 0 of overlayAttrs is materialThemeOverlay; 0 means no overlay is set.
        final TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        final int overlayThemeResId = a.getResourceId(0, 0);
        a.recycle();

        // A context already wrapped with the same overlay is returned as is, so repeated calls do
        // not stack wrappers.
        final boolean hasOverlay = context instanceof ContextThemeWrapper
                && (((ContextThemeWrapper) context).getThemeResId() == overlayThemeResId);

        if (overlayThemeResId != 0 && !hasOverlay) {
            final ContextThemeWrapper wrapContext = new ContextThemeWrapper(context, overlayThemeResId);

            // The view's own theme attribute is reapplied over the overlay, so it takes
            // precedence.
            final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
            final int androidThemeResId = ta.getResourceId(0, 0);
            final int otherThemeResId = ta.getResourceId(1, 0);
            ta.recycle();

            // android:theme wins; the app theme attribute is used only when the first is 0.
            final int themeId = (androidThemeResId != 0) ? androidThemeResId : otherThemeResId;
            if (themeId != 0) {
                wrapContext.getTheme().applyStyle(themeId, true);
            }

            return wrapContext;
        }

        return context;
    }

    /**
     * Order matters: index 0 is read as android:theme, index 1 as the app theme.
     */
    public static final int[] themeAttrs = { android.R.attr.theme, R.attr.theme };
    public static final int[] overlayAttrs = { R.attr.materialThemeOverlay };
}
