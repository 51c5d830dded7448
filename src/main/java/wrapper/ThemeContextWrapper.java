package wrapper;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeContextWrapper extends ContextThemeWrapper {
    public final int themeResource;

    public ThemeContextWrapper(Context base, int themeResource) {
        super(base, themeResource);
        this.themeResource = themeResource;
    }
}
