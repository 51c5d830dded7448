package insets;

import android.view.View;
import android.view.Window;

public class InsetsControllerApi26 extends InsetsControllerBase {

    public InsetsControllerApi26(Window window, View view) {
        super(window, view);
    }
}
