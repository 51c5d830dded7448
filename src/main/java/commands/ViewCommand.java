package commands;

import android.view.View;

public interface ViewCommand {
    boolean onClick(View v);
}
