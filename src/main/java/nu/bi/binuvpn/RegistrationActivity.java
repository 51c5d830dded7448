/*
 * Registers the device by phone number: the user picks a calling code, enters and confirms a
 * number, then types a six-digit one-time code. onStart preselects the SIM's country and skips
 * registration when a valid private key is already stored; otherwise it creates the key pair this
 * flow registers. Server replies arrive through onResponse: a successful REGISTER reply opens the
 * code dialog, and a successful VERIFY reply stores the key pair and number and opens
 * MainActivity. Spinner, editor and button events all re-derive phoneNumber from the selected
 * country and the typed text.
 */
package nu.bi.binuvpn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.snackbar.Snackbar;

import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyFormatException;
import com.wireguard.crypto.KeyPair;

import app.databinding.OtpDialogBinding;
import app.databinding.RegistrationBinding;

import ee.datafree.connect.R;

import app.ui.AppUtils;
import app.ui.DialogClickListener;
import app.ui.DialogDismissListener;
import app.ui.KeyNavigationListener;
import app.ui.OtpDialogClickListener;
import app.ui.OtpDialogShowListener;
import app.ui.OtpDigitWatcher;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class RegistrationActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, View.OnClickListener, BinuRequest.RequestCallback {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Created in onCreate; onStart and the phone handlers look up the selected country's ISO code
     * through it.
     */
    public CountryCodeAdapter callingCodesAdapter;
    public RegistrationBinding binding;
    /**
     * Normalized number from the last format attempt, null when the input did not format; it is
     * saved to preferences after verification.
     */
    public String phoneNumber;
    /**
     * Spinner index set in onItemSelected and read by onClick and onEditorAction to choose the
     * country.
     */
    public int selectedPosition;
    /**
     * Generated in onStart when no valid key is stored; it is handed to BinuVpnApplication only
     * after a successful VERIFY reply.
     */
    public KeyPair keyPair;
    public String countryIso;
    public AlertDialog otpDialog;

    public final void showOtpDialog(JSONObject body) {
        // The server's "message" text, if any, is shown before the localized prompt as HTML. A
        // null body, as when the reply held no JSON object, gives just the prompt.
        String message = body != null ? body.optString("message", "") : "";
        OtpDialogBinding dialogBinding = OtpDialogBinding.inflate(getLayoutInflater());
        // Each of the six digit fields gets its own watcher, and all six share one key listener
        // instance.
        dialogBinding.value1.addTextChangedListener(new OtpDigitWatcher(dialogBinding.value1));
        dialogBinding.value2.addTextChangedListener(new OtpDigitWatcher(dialogBinding.value2));
        dialogBinding.value3.addTextChangedListener(new OtpDigitWatcher(dialogBinding.value3));
        dialogBinding.value4.addTextChangedListener(new OtpDigitWatcher(dialogBinding.value4));
        dialogBinding.value5.addTextChangedListener(new OtpDigitWatcher(dialogBinding.value5));
        dialogBinding.value6.addTextChangedListener(new OtpDigitWatcher(dialogBinding.value6));
        KeyNavigationListener keyListener = KeyNavigationListener.instance;
        dialogBinding.value1.setOnKeyListener(keyListener);
        dialogBinding.value2.setOnKeyListener(keyListener);
        dialogBinding.value3.setOnKeyListener(keyListener);
        dialogBinding.value4.setOnKeyListener(keyListener);
        dialogBinding.value5.setOnKeyListener(keyListener);
        dialogBinding.value6.setOnKeyListener(keyListener);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.dlg_title_otp);
        dialogBuilder.setMessage(HtmlCompat.fromHtml(message + getString(R.string.enter_otp), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Not cancelable, so back presses and outside touches do not dismiss it; only the buttons
        // do.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogBinding.getRoot());
        // Submit gets no click listener here; the dialog binding goes to the OtpDialogShowListener
        // attached before show.
        dialogBuilder.setPositiveButton("Submit", null);
        dialogBuilder.setNegativeButton("Resend", new OtpDialogClickListener(this, 1));
        dialogBuilder.setNeutralButton("Restart", new DialogClickListener(this, 2));
        otpDialog = dialogBuilder.create();
        otpDialog.setOnShowListener(new OtpDialogShowListener(this, dialogBinding));
        otpDialog.show();
    }

    @Override
    public final void onResponse(BinuRequest.Endpoint endpoint, Response response) {
        // The progress bar is hidden on the UI thread whatever the outcome.
        runOnUiThread(() -> binding.progressBar.setVisibility(View.GONE));
        // Wraps the reply as {"code": status, "body": parsed JSON}. A body that isn't a JSON
        // object only leaves "body" out, so optJSONObject("body") later yields null.
        JSONObject body = new JSONObject();
        try (ResponseBody responseBody = response.body()) {
            body.put("code", response.code());
            if (responseBody != null) {
                try {
                    body.put("body", new JSONObject(responseBody.string()));
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
            }
        } catch (Exception exc) {
            // Reading the body failed; a generic error snackbar is shown, but handling continues
            // with whatever was collected.
            exc.printStackTrace();
            Log.d("RegistrationActivity", "onHttpSuccess: Unknown error (" + response.code() + " " + response.message());
            Snackbar.make(binding.root, R.string.err_unknown, Snackbar.LENGTH_LONG).show();
        }
        if (response.isSuccessful()) {
            // REGISTER success opens the code dialog, and VERIFY success completes registration; a
            // success from any other endpoint does nothing.
            if (endpoint == BinuRequest.Endpoint.REGISTER) {
                runOnUiThread(() -> showOtpDialog(body.optJSONObject("body")));
            } else if (endpoint == BinuRequest.Endpoint.VERIFY) {
                Intent intent = new Intent(this, MainActivity.class);
                // The key pair and number are persisted only at this point, so a registration
                // abandoned before verification leaves no stored key.
                BinuVpnApplication.setKeyPair(keyPair);
                BinuVpnApplication.getPreferences().edit().putString("phoneNumber", phoneNumber).apply();
                startActivity(intent);
                finish();
            }
        } else {
            Log.d("RegistrationActivity", "onHttpSuccess: " + response.code() + " " + response.message());
            Snackbar toast = Snackbar.make(binding.root, response.code() + " " + response.message(), Snackbar.LENGTH_LONG);
            // A failed VERIFY gets an indefinite snackbar whose OK action reopens the code dialog
            // with the same server message. Other failures show the code and message for
            // LENGTH_LONG.
            if (endpoint == BinuRequest.Endpoint.VERIFY) {
                toast.setDuration(Snackbar.LENGTH_INDEFINITE);
                toast.setAction("OK", v -> showOtpDialog(body.optJSONObject("body")));
            }
            toast.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Formats the typed number against the selected country's ISO code. A null or empty result
        // marks the field invalid instead of asking for confirmation.
        String phone = binding.phone.getText().toString();
        String iso = callingCodesAdapter.getItem(selectedPosition).isoCode;
        phoneNumber = AppUtils.formatPhone(phone, iso, 1);
        // Compares view classes, not identity; this activity is set as click listener only on the
        // registration button.
        if (view.getClass() == binding.button.getClass()) {
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                binding.phone.setError(getString(R.string.err_reg_invalid_number));
            } else {
                binding.phone.setError(null);
                // The confirmation dialog shows the number in the second format. Confirm hands off
                // to an OtpDialogClickListener built with 0, and Back only dismisses.
                String formatted = AppUtils.formatPhone(phoneNumber, null, 2);
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                dlgBuilder.setTitle(R.string.dlg_title_verify_number);
                dlgBuilder.setMessage(HtmlCompat.fromHtml(getString(R.string.verify_number, formatted), HtmlCompat.FROM_HTML_MODE_LEGACY));
                dlgBuilder.setCancelable(false);
                dlgBuilder.setPositiveButton("Confirm", new OtpDialogClickListener(this, 0));
                dlgBuilder.setNegativeButton("Back", DialogDismissListener.dismissListener);
                dlgBuilder.create().show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("RegistrationActivity", "onCreate: X");
        View root = getLayoutInflater().inflate(R.layout.activity_registration, null, false);
        // missingId always names the view about to be looked up, so the exception below names the
        // first one absent. Example: if reg_brand exists but reg_button doesn't, the message ends
        // with reg_button's resource name.
        int missingId = R.id.reg_brand;
        TextView brand = (TextView) ViewBindings.findChildViewById(root, R.id.reg_brand);
        if (brand != null) {
            missingId = R.id.reg_button;
            AppCompatButton button = (AppCompatButton) ViewBindings.findChildViewById(root, R.id.reg_button);
            if (button != null) {
                missingId = R.id.reg_calling_code;
                AppCompatSpinner spinner = (AppCompatSpinner) ViewBindings.findChildViewById(root, R.id.reg_calling_code);
                if (spinner != null) {
                    missingId = R.id.reg_description;
                    TextView description = (TextView) ViewBindings.findChildViewById(root, R.id.reg_description);
                    if (description != null) {
                        missingId = R.id.reg_phone_number;
                        EditText phone = (EditText) ViewBindings.findChildViewById(root, R.id.reg_phone_number);
                        if (phone != null) {
                            missingId = R.id.reg_progress;
                            ContentLoadingProgressBar progress = (ContentLoadingProgressBar) ViewBindings.findChildViewById(root, R.id.reg_progress);
                            if (progress != null) {
                                missingId = R.id.reg_version;
                                TextView version = (TextView) ViewBindings.findChildViewById(root, R.id.reg_version);
                                if (version != null) {
                                    ConstraintLayout layout = (ConstraintLayout) root;
                                    // All seven views were found: the binding is built, the
                                    // content set and the listeners wired before returning, which
                                    // skips the throw below.
                                    binding = new RegistrationBinding(layout, brand, button, spinner, description, phone, progress, version);
                                    setContentView(layout);
                                    binding.brand.setText(getString(R.string.title_reg_main, getString(R.string.label)));
                                    binding.version.setText(String.format("%s%s", "2.0.5", ""));
                                    callingCodesAdapter = new CountryCodeAdapter(this);
                                    binding.spinner.setAdapter(callingCodesAdapter);
                                    binding.spinner.setOnItemSelectedListener(this);
                                    binding.phone.setOnEditorActionListener(this);
                                    binding.button.setOnClickListener(this);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        String error = "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId));
        throw new NullPointerException(error);
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        Log.d("RegistrationActivity", "onEditorAction: actionId=" + actionId + " view=" + textView + " event=" + event + " " + textView.isAttachedToWindow());
        // Accepts the soft keyboard's Done action, which arrives with no key event, or a hardware
        // Enter key reported with an unspecified action. Anything else returns false so default
        // handling continues.
        if ((actionId == EditorInfo.IME_ACTION_DONE && event == null) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String phone = binding.phone.getText().toString();
            String iso = callingCodesAdapter.getItem(selectedPosition).isoCode;
            phoneNumber = AppUtils.formatPhone(phone, iso, 1);
            // Only null counts as invalid here; a valid number is echoed in the second format into
            // the description text.
            if (phoneNumber == null) {
                binding.phone.setError(getString(R.string.err_reg_invalid_number));
            } else {
                binding.description.setText(AppUtils.formatPhone(phoneNumber, null, 2));
                binding.phone.setError(null);
            }
            Window window = getWindow();
            // Hides the keyboard and moves focus to the button; returning true consumes the
            // action.
            new WindowInsetsControllerCompat(window, textView).hide(WindowInsetsCompat.Type.ime());
            binding.button.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores selections from spinners not backed by CountryCodeAdapter.
        if (adapterView.getAdapter().getClass() != CountryCodeAdapter.class) return;
        Log.d("RegistrationActivity", "onItemSelected: X");

        CountryCodeAdapter.CountryItem country = callingCodesAdapter.getItem(i);
        String existingNumber = binding.phone.getText().toString();
        selectedPosition = i;
        phoneNumber = AppUtils.formatPhone(existingNumber, country.isoCode, 1);
        // An empty field shows no error when the country changes, and only selectedPosition is
        // updated. A non-empty number that fails to format for the newly picked country is
        // flagged.
        if (!existingNumber.isEmpty() && phoneNumber == null) {
            binding.phone.setError(getString(R.string.err_reg_invalid_number));
        } else if (phoneNumber != null) {
            binding.description.setText(AppUtils.formatPhone(phoneNumber, null, 2));
            binding.phone.setError(null);
        }
        Log.d("RegistrationActivity", "onItemSelected: phoneNumber=" + phoneNumber + " " + existingNumber);
    }

    @SuppressLint("HardwareIds")
    @Override
    public final void onStart() {
        super.onStart();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getSimCountryIso returns lowercase codes, upper-cased here to match the adapter's
        // isoCode values. No match, as with an empty code, leaves position 0, the first entry.
        countryIso = telephonyManager.getSimCountryIso().toUpperCase();
        AppCompatSpinner spinner = binding.spinner;
        CountryCodeAdapter adapter = callingCodesAdapter;
        Log.d("CallingCodesAdapter", "getPositionByCode: " + countryIso);
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isoCode.equals(countryIso)) {
                position = i;
                break;
            }
        }
        spinner.setSelection(position);
        // Carrier details are only logged, and only on API levels that provide these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d("RegistrationActivity", "onStart: country=" + countryIso + ";" + telephonyManager.getSimCarrierId() + ";" + telephonyManager.getSimCarrierIdName());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("RegistrationActivity", "onStart: others=" + telephonyManager.getSimSpecificCarrierId() + ";" + telephonyManager.getSimSpecificCarrierIdName());
        }
        // A valid stored key pair means the device is already registered
        SharedPreferences preferences = BinuVpnApplication.getPreferences();
        KeyPair storedKeyPair = null;
        String privateKey = preferences.getString("privateKey", null);
        if (privateKey != null) {
            try {
                // A stored key that fails to parse is cleared, so the code falls through to
                // generating a new pair as if the device were never registered.
                storedKeyPair = new KeyPair(Key.fromBase64(privateKey));
            } catch (KeyFormatException | NullPointerException e) {
                Log.e("Util", "getKeyPair: invalid stored KeyPair", e);
                AppUtils.clearPrivateKey();
            }
        }
        if (storedKeyPair != null) {
            BinuVpnApplication.setKeyPair(storedKeyPair);
            // Already registered: MainActivity starts and this activity finishes, so the
            // registration screen is not used.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Log.d("RegistrationActivity", "onStart: generated new keypair");
            // A fresh pair is made on each onStart that finds no stored key; it becomes permanent
            // only after VERIFY succeeds.
            keyPair = new KeyPair();
        }
    }

    @Override
    public final void onFailure(BinuRequest.Endpoint endpoint, Exception e) {
        e.printStackTrace();
        // A network failure hides the progress bar and shows the timeout message; no retry is made
        // here.
        runOnUiThread(() -> binding.progressBar.setVisibility(View.GONE));
        Snackbar.make(binding.root, R.string.err_timeout, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Log.d("RegistrationActivity", "onNothingSelected: X");
    }
}
