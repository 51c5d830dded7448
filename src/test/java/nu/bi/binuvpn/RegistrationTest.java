/*
 * Robolectric tests that drive the registration screen end to end against a local API server,
 * which TestSupport starts on a loopback port for each test. Every test goes through start(),
 * which starts the server, sets the SIM country to ee, builds the activity and drains the main
 * looper. Requests the app sends are read back from log lines tagged BinuRequest, and dialogs are
 * found through the most recently shown one. Work that finishes on other threads is waited for
 * with TestSupport.await, which keeps idling the main looper. After each test, stop() shuts the
 * server down.
 */
package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.wireguard.crypto.KeyPair;

import ee.datafree.connect.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The international form the app is expected to build from the local digits 51234567 under the
     * EE calling code; the server stores its codes under this exact string.
     */
    private static final String PHONE = "+37251234567";
    /**
     * Assigned in start(), so it is still null if a test fails before that, which the null check
     * in stop() allows for.
     */
    private ApiServer server;
    private RegistrationActivity activity;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * The SIM country is set before setup() because the country test expects the spinner to open
     * at EE.
     */
    private void start() throws Exception {
        server = TestSupport.server();
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso("ee");
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Runs the work posted during setup so the views are settled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText phone() {
        return activity.findViewById(R.id.reg_phone_number);
    }

    /**
     * Keeps the last log message that starts with the endpoint name, so after a resend it returns
     * the second REGISTER body. Everything from the first brace onward is parsed as JSON. If no
     * such request was logged, text stays null and substring throws.
     */
    private static JSONObject payload(String endpoint) throws Exception {
        String text = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BinuRequest")) {
            if (item.msg.startsWith("makeRequest: " + endpoint)) text = item.msg;
        }
        return new JSONObject(text.substring(text.indexOf('{')));
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the handlers that the click posts run before the caller checks
     * the result.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number, confirms it and waits for the OTP dialog. */
    private AlertDialog otpDialog() throws Exception {
        start();
        phone().setText("51234567");
        activity.findViewById(R.id.reg_button).performClick();
        AlertDialog verify = latest();
        click(verify, DialogInterface.BUTTON_POSITIVE);
        // The registration answer arrives on another thread, so this waits for a dialog that is
        // not the confirmation dialog and is showing.
        TestSupport.await(() -> latest() != verify && latest().isShowing());
        return latest();
    }

    /**
     * n counts from 1 to 6, so n of 0 or 7 throws ArrayIndexOutOfBoundsException.
     */
    private EditText digit(Dialog dialog, int n) {
        int[] ids = {R.id.dlg_otp_value1, R.id.dlg_otp_value2, R.id.dlg_otp_value3,
                R.id.dlg_otp_value4, R.id.dlg_otp_value5, R.id.dlg_otp_value6};
        return dialog.findViewById(ids[n - 1]);
    }

    private void enter(Dialog dialog, String code) {
        // Puts one character into each field in order. A code longer than six characters throws,
        // and a shorter one leaves the remaining fields untouched.
        for (int i = 0; i < code.length(); i++) digit(dialog, i + 1).setText(code.substring(i, i + 1));
    }

    private String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null while no snackbar is attached to the layout.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void countryListIsSortedAndStartsAtTheSimCountry() throws Exception {
        start();
        Spinner spinner = activity.findViewById(R.id.reg_calling_code);
        CountryCodeAdapter adapter = activity.callingCodesAdapter;
        // The adapter holds one entry for each calling code that libphonenumber supports.
        assertEquals(PhoneNumberUtil.getInstance().getSupportedCallingCodes().size(), adapter.getCount());
        // Neighbouring pairs are compared, so the names must be in non-decreasing order.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(adapter.getItem(i - 1).countryName.compareTo(adapter.getItem(i).countryName) <= 0);
        }
        CountryCodeAdapter.CountryItem selected = (CountryCodeAdapter.CountryItem) spinner.getSelectedItem();
        assertEquals("EE", selected.isoCode);
        // The closed spinner shows only the prefix, while the drop-down row below shows both the
        // country name and the prefix.
        assertEquals("+372", ((TextView) spinner.getSelectedView()).getText().toString());
        View row = adapter.getDropDownView(spinner.getSelectedItemPosition(), null, spinner);
        assertEquals("Estonia", ((TextView) row.findViewById(R.id.dc_country)).getText().toString());
        assertEquals("+372", ((TextView) row.findViewById(R.id.dc_prefix)).getText().toString());
    }

    @Test
    public void phoneNumberIsCheckedOnDoneAndOnCountryChange() throws Exception {
        start();
        TextView description = activity.findViewById(R.id.reg_description);
        // Pressing the button with an empty field sets the invalid-number error on the field.
        activity.findViewById(R.id.reg_button).performClick();
        assertEquals(activity.getString(R.string.err_reg_invalid_number), phone().getError());
        phone().setText("51234567");
        // The Done action validates the number, writes the formatted form into the description and
        // clears the error.
        phone().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("+372 5123 4567", description.getText().toString());
        assertEquals(null, phone().getError());
        Spinner spinner = activity.findViewById(R.id.reg_calling_code);
        // The number is typed first and the country is switched afterwards, so reformatting is
        // triggered by the selection change alone: 0401234567 under FI loses its leading 0 and
        // becomes +358 40 1234567.
        phone().setText("0401234567");
        for (int i = 0; i < spinner.getCount(); i++) {
            if (activity.callingCodesAdapter.getItem(i).isoCode.equals("FI")) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+358 40 1234567", description.getText().toString());
    }

    @Test
    public void confirmRegistersAndResendAsksForANewCode() throws Exception {
        start();
        phone().setText("51234567");
        activity.findViewById(R.id.reg_button).performClick();
        AlertDialog verify = latest();
        assertTrue(((TextView) verify.findViewById(android.R.id.message)).getText().toString().contains("+372 5123 4567"));
        assertEquals("Back", verify.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (ShadowLog.getLogsForTag("BinuRequest").isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reg_progress).getVisibility());
        TestSupport.await(() -> latest() != verify && latest().isShowing());
        AlertDialog otp = latest();
        // The server wraps the number in b tags, and this check passes only if those tags do not
        // appear in the displayed message.
        assertTrue(((TextView) otp.findViewById(android.R.id.message)).getText().toString().startsWith("A code was sent to " + PHONE));
        JSONObject body = payload("REGISTER");
        assertEquals(PHONE, body.getString("phoneNumber"));
        assertTrue(!body.getBoolean("resend"));
        assertTrue(body.has("appId") && body.has("version") && body.has("countryCode"));
        // Kept so that the check after the resend can confirm the server issued a new code.
        String first = server.latestCode(PHONE);
        // The negative button on the code dialog sends REGISTER again with resend set to true and
        // opens a new dialog.
        click(otp, DialogInterface.BUTTON_NEGATIVE);
        TestSupport.await(() -> latest() != otp && latest().isShowing());
        assertTrue(payload("REGISTER").getBoolean("resend"));
        assertNotEquals(first, server.latestCode(PHONE));
        // The neutral button restarts the registration activity in a cleared task.
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void otpFieldsMoveFocusAndSubmitNeedsSixDigits() throws Exception {
        AlertDialog otp = otpDialog();
        digit(otp, 1).requestFocus();
        // Each digit entered moves focus to the next field, so after two digits the third field
        // has focus.
        enter(otp, "12");
        assertTrue(digit(otp, 3).hasFocus());
        // DEL on the empty third field moves focus back to the second.
        digit(otp, 3).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(digit(otp, 2).hasFocus());
        // Submitting only two digits shows err_otp_empty in the dialog.
        click(otp, DialogInterface.BUTTON_POSITIVE);
        TextView error = otp.findViewById(R.id.dlg_otp_errmsg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.err_otp_empty), error.getText().toString());
        // Advances the looper clock by three seconds, after which the error is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void verifiedCodeStoresTheKeysAndOpensTheMainScreen() throws Exception {
        AlertDialog otp = otpDialog();
        enter(otp, server.latestCode(PHONE));
        click(otp, DialogInterface.BUTTON_POSITIVE);
        // The dialog closes as soon as the code is submitted, before any answer arrives.
        assertTrue(!otp.isShowing());
        JSONObject body = payload("VERIFY");
        assertEquals(server.latestCode(PHONE), body.getString("otp"));
        assertEquals(activity.keyPair.getPublicKey().toBase64(), body.getString("publicKey"));
        assertTrue(body.has("appId") && body.has("version") && body.has("countryCode") && body.has("deviceHash"));
        TestSupport.await(() -> activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(activity.keyPair.getPrivateKey().toBase64(), BinuVpnApplication.getPreferences().getString("privateKey", null));
        assertEquals(PHONE, BinuVpnApplication.getPreferences().getString("phoneNumber", null));
        // Loading workspaces needs the server to accept the public key that was just verified, so
        // this also checks the key was sent correctly.
        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.await(() -> !mainScreen.workspaces.isEmpty());
    }

    @Test
    public void rejectedCodeShowsTheStatusAndFailedRequestATimeout() throws Exception {
        AlertDialog otp = otpDialog();
        String code = server.latestCode(PHONE);
        // Changes the first digit so the code is sure to be wrong: 123456 becomes 223456 and
        // 045678 becomes 145678. The server answers 403, which the snackbar shows as its status
        // line.
        enter(otp, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(otp, DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> "403 Forbidden".equals(snackbar()));
        // Advances the clock by ten seconds before the snackbar action is pressed; the next
        // assertions show that the action opens a new code dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = latest();
        assertTrue(again != otp && again.isShowing());
        // With the server stopped, the correct code cannot reach it and the app shows err_timeout
        // instead.
        server.stop();
        enter(again, code);
        click(again, DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> activity.getString(R.string.err_timeout).equals(snackbar()));
    }

    @Test
    public void storedKeyGoesStraightToTheMainScreen() throws Exception {
        // A stored value that is not a valid key is removed, and the app stays on the registration
        // screen.
        BinuVpnApplication.getPreferences().edit().putString("privateKey", "not a key").commit();
        start();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(null, BinuVpnApplication.getPreferences().getString("privateKey", null));
        // Stopped here because the second start() starts a new server and overwrites this field.
        server.stop();
        KeyPair keyPair = new KeyPair();
        BinuVpnApplication.getPreferences().edit().putString("privateKey", keyPair.getPrivateKey().toBase64()).commit();
        start();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The application rebuilds its key pair from the stored private key, so the public keys
        // match.
        assertEquals(keyPair.getPublicKey(), BinuVpnApplication.instance.keyPair.getPublicKey());
    }
}
