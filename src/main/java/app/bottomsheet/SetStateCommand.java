/*
 * An accessibility action that moves a bottom sheet to one fixed state; behavior and state are set
 * once, and each perform call applies that same state.
 */
package app.bottomsheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SetStateCommand implements AccessibilityViewCommand {

   public final BottomSheetBehavior behavior;
   public final int state;

    public SetStateCommand(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View v, CommandArguments arguments) {
        behavior.setState(state);
        // Reports the action as handled every time.
        return true;
    }
}
