/*
 * Text watcher for one OTP digit box that moves focus to the next box on the right once this box
 * holds a digit.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public final class OtpDigitWatcher  implements TextWatcher {

        public final EditText otpField;

        public OtpDigitWatcher(EditText editText) {
        otpField = editText;

    }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("RegistrationActivity", "beforeTextChanged: X");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("RegistrationActivity", "onTextChanged: X");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("RegistrationActivity", "afterTextChanged: " );
            View nextField = otpField.focusSearch(View.FOCUS_RIGHT);
            // Focus moves only when the box holds exactly one character; clearing it or pasting
            // several characters leaves focus where it is.
            if (nextField != null && s.length() == 1) {
                nextField.requestFocus();
            }
        }
    }
