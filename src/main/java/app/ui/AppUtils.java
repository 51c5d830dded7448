/*
 * Static helpers for the UI. They format phone numbers with libphonenumber, decode and scale a
 * logo, build a centred HTML summary of tunnel traffic, print byte counts in binary units, look up
 * a store name and remove stored preference entries. formatStatistics ties several of these
 * together: it refreshes the shared statsCache from the WireGuard backend, formats the transmit
 * and receive totals with formatBytes and the saved phone number with formatPhone, then fills a
 * string resource. Application state is read through BinuVpnApplication.instance, so these helpers
 * need the application object to exist first.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.wireguard.android.backend.Statistics;

import ee.datafree.connect.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import nu.bi.binuvpn.BinuVpnApplication;

public final class AppUtils {
    /**
     * Unit labels indexed by powers of 1024; formatBytes picks the index from the logarithm of the
     * byte count.
     */
    public static final String[] UNITS = {"Bytes", "KiB", "MiB", "GiB", "TiB"};
    /**
     * Upper-case hex alphabet as ASCII bytes, indexed by a nibble value from 0 to 15 when
     * DeviceInfo.computeHash encodes a digest.
     */
    public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    /**
     * Last statistics read from the backend, shared across calls; formatStatistics replaces it
     * when it is null or reports itself stale.
     */
    public static  Statistics statsCache;
/**
 * Returns p unchanged when it is empty, cannot be parsed or is not valid for the region. Otherwise
 * it formats p with PhoneNumberFormat.values()[format - 1], so 1 is E164, 2 INTERNATIONAL, 3
 * NATIONAL and 4 RFC3966, and 0 is treated as 1.
 */
public static String formatPhone(String p,String cc,int format){
    if(p.isEmpty()) return p;
PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber phoneNumber= null;
    try {
        phoneNumber = phoneUtil.parse(p, cc);
        String defaultRegion = phoneUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
        // With no region given, the number must carry a leading + to parse, and validity is then
        // checked against the region of its own country code.
        if(cc==null)
            cc=defaultRegion;
        boolean isValid = phoneUtil.isValidNumberForRegion(phoneNumber, cc);
        if(format==0) format=1;
        if (isValid) {
            p= phoneUtil.format(phoneNumber,PhoneNumberUtil.PhoneNumberFormat.values()[format - 1]);
        }
    } catch (NumberParseException e) {
        e.printStackTrace();
    }
return p;
}
    public static Drawable loadLogo(byte[] data){
        Context context = BinuVpnApplication.instance;

        Drawable drawable = ContextCompat.getDrawable(context,R.mipmap.logo);
            // Only payloads longer than one byte are decoded; otherwise, and when decoding yields
            // null, the bundled mipmap logo is returned.
            if(data.length>1) {
                Log.d("Util", "getLogo: logo supplied");
                ByteArrayInputStream istream = new ByteArrayInputStream(data);
                Bitmap logo = BitmapFactory.decodeStream(istream);
                if(logo!=null) {
                     // Square side of 48 density-independent pixels, so density 2.0 gives 96 px;
                     // the source aspect ratio is not kept.
                     int dim= Math.round(48f*(BinuVpnApplication.instance.appState.density));
                    Log.d("Util", "getLogo: scaling image; original="+logo.getHeight()+"x"+logo.getWidth());
                    drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(logo, dim, dim, false));
                    Log.d("Util", "getLogo: drawable dimension h="+drawable.getIntrinsicHeight()+" w="+drawable.getIntrinsicWidth());
                } else {Log.i("Util", "getLogo: using default logo");}
            }
            return drawable;
        }

    public static Spanned formatStatistics() {
        // The cache is refreshed only when needed; with no tunnel it becomes null and both totals
        // print as 0 Bytes.
        if (AppUtils.statsCache == null || AppUtils.statsCache.isStale())
            AppUtils.statsCache = BinuVpnApplication.instance.tunnel != null ? BinuVpnApplication.instance.goBackend.getStatistics(BinuVpnApplication.instance.tunnel) : null;
        final String rxBytes, txBytes;
        long rx = 0, tx = 0;
        Statistics stats = AppUtils.statsCache;
        if (stats != null) {
            tx += stats.totalTx();
             }
         txBytes = formatBytes(tx);
        if (stats != null) {
            rx += stats.totalRx();
                }
        rxBytes = formatBytes(rx);

        String rawPhone = BinuVpnApplication.getPreferences().getString("phoneNumber","");
            // A null region with format 2 gives INTERNATIONAL output for numbers stored with a
            // leading +, and the stored text as-is otherwise.
            String phone = AppUtils.formatPhone(rawPhone, null, 2);
            Log.d("Util", "formatOutput: " + phone);
            String str = BinuVpnApplication.instance.getString(R.string.statistics,"2.0.5", txBytes, rxBytes, phone);
            final Spanned out = new SpannableStringBuilder(HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY));
            ((SpannableStringBuilder) out).setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, out.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return out;
        }
public static String formatBytes(long b) {
    int unitIndex = 0;
    if (b > 0) {
        // The index is floor(log base 1024 of b): 1536 gives 1.06, so index 1, and 1536/1024
        // prints as 1.5 KiB. Zero and negative counts stay at index 0, the Bytes unit.
        unitIndex = (int) (Math.log10(b) / Math.log10(1024));
    }
    return new DecimalFormat("#,##0.#").format(b / Math.pow(1024, unitIndex)) + " " + UNITS[unitIndex];
}
   public static String getMarketName(Context context){
        PackageManager manager = context.getPackageManager();
        try {
            // Checks whether the com.android.vending package is enabled; a disabled package gives
            // the generic name, and a missing one lands in the catch and gives it too.
            boolean playStorePackageEnabled = manager.getApplicationInfo("com.android.vending", 0).enabled;
            return context.getString( playStorePackageEnabled?R.string.play_market_name:R.string.generic_market_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return context.getString(R.string.generic_market_name);
        }

    }
    public static void clearPrivateKey(){
       final SharedPreferences preferences = BinuVpnApplication.getPreferences();
        // apply writes asynchronously, and the contains check skips opening an editor when there
        // is nothing to remove.
        if(preferences.contains("privateKey"))
            preferences.edit().remove("privateKey").apply();
    }
    public static void clearConfig(){
        final SharedPreferences preferences = BinuVpnApplication.getPreferences();
        // Same pattern as clearPrivateKey, applied to the config entry.
        if(preferences.contains("config"))
            preferences.edit().remove("config").apply();
    }

}
