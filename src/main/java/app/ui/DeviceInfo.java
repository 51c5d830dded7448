/*
 * Takes a snapshot of device identity and screen metrics once, at construction. Build fields go
 * into a JSON object, width, height and density come from the display metrics, and the SIM country
 * comes from TelephonyManager. computeHash turns that JSON into an upper-case SHA-256 hex string
 * using the shared HEX_DIGITS table from AppUtils, and toString exposes the same JSON.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * Holds only the Build fields; screen metrics and SIM country live in separate fields and do
     * not affect the hash.
     */
    public final JSONObject info;
    public final int width;
    public final int height;
    public final String simCountry;
    public final int densityDpi;
    public final float density;

    public DeviceInfo(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName = Build.DEVICE;
        String hardware = Build.HARDWARE;
        String board = Build.BOARD;
        String buildId = Build.ID;
        String display = Build.DISPLAY;
        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        this.width = displayMetrics.widthPixels;
        this.height = displayMetrics.heightPixels;
        this.density = displayMetrics.density;
        this.densityDpi = displayMetrics.densityDpi;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // ISO country code of the SIM as the platform reports it; it is kept out of info.
        this.simCountry = tm.getSimCountryIso();
        JSONObject additionalInfo = new JSONObject();
        try {
            additionalInfo.put("manufacturer", manufacturer)
                    .put("model", model)
                    .put("deviceName", deviceName)
                    .put("hardware", hardware)
                    .put("board", board)
                    .put("id", buildId)
                    .put("display", display);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.info = additionalInfo;
        Log.d("Device", String.format("Device: additional info=[width:%d, height:%d, density:(%f;dpi=%d)]", width, height, density, densityDpi));

    }

    /**
     * Hashes the JSON text of info with a fixed suffix appended, encoded as UTF-8. The result is
     * 64 upper-case hex characters, or an empty string if SHA-256 is unavailable.
     */
    public String computeHash() {

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            String json = this.info.toString().concat("123");
            byte[] hash = sha256.digest(json.getBytes(StandardCharsets.UTF_8));
            // upper-case hex encoding of the digest
            byte[] hex = new byte[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // Masking turns a signed byte into 0..255: byte -85 becomes 171, whose high nibble
                // 10 gives 'A' and low nibble 11 gives 'B'.
                int value = hash[i] & 0xff;
                hex[i * 2] = AppUtils.HEX_DIGITS[value >>> 4];
                hex[i * 2 + 1] = AppUtils.HEX_DIGITS[value & 0xf];
            }
            return new String(hex, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";

    }

    @NonNull
    @Override
    public String toString() {
        return info.toString();

    }

}
