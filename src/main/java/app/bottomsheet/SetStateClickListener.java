package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import commands.ViewCommand;

public final class SetStateClickListener implements ViewCommand {

   public final BottomSheetBehavior behavior;
   public final int state;

    public SetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean onClick(View v) {
        behavior.setState(state);
        return true;
    }
}
