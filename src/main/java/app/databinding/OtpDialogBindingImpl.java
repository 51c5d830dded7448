/*
 * Concrete dialog binding that finds the views by resource id and binds no data; executeBindings
 * only clears the dirty flag. VIEW_IDS maps each id to its slot in the array that mapBindings
 * returns, with slot 0 holding the root.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import ee.datafree.connect.R;

public final class OtpDialogBindingImpl extends OtpDialogBinding  {

    /**
     * The ids map to slots 1 through 9, which is why mapBindings below is asked for an array of
     * ten.
     */
    public static final SparseIntArray VIEW_IDS;
    public long dirtyFlags;

    static {
        VIEW_IDS = new SparseIntArray();

        VIEW_IDS.put(R.id.dlg_otp, 1);
        VIEW_IDS.put(R.id.dlg_otp_value1, 2);
        VIEW_IDS.put(R.id.dlg_otp_value2, 3);
        VIEW_IDS.put(R.id.dlg_otp_value3, 4);
        VIEW_IDS.put(R.id.dlg_otp_value4, 5);
        VIEW_IDS.put(R.id.dlg_otp_value5, 6);
        VIEW_IDS.put(R.id.dlg_otp_value6, 7);
        VIEW_IDS.put(R.id.dlg_otp_errmsg, 8);
        VIEW_IDS.put(R.id.dlg_otp_timer, 9);
    }

    public OtpDialogBindingImpl(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 10, null, VIEW_IDS));
    }

    private OtpDialogBindingImpl(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root,
            @NonNull Object[] _bindings) {
        // Slot 8, the error text, is passed second; slots 2 to 7 become value1 to value6 in order.
        super(_bindingComponent, _root, (LinearLayout) _bindings[1], (AppCompatTextView) _bindings[8],
                (AppCompatEditText) _bindings[2], (AppCompatEditText) _bindings[3], (AppCompatEditText) _bindings[4],
                (AppCompatEditText) _bindings[5], (AppCompatEditText) _bindings[6], (AppCompatEditText) _bindings[7]);
        this.dirtyFlags = -1;
        ((ConstraintLayout) _bindings[0]).setTag(null);
        _root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Bit 0x1 is the single pending-bind bit used by this binding.
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        // There are no expressions to evaluate, so clearing the flag completes the bind.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object obj, int fieldId) {
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is rejected.
        return false;
    }
}
