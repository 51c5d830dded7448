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

import a0.a_2;
import e4.d;
import e4.e_2;
import e4.i_2;
import i0.b_2;
import j4.c_2;

import ee.datafree.connect.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import nu.bi.binuvpn.BinuVpnApplication;

public final class AppUtils {
    public static final String[] UNITS = {"Bytes", "KiB", "MiB", "GiB", "TiB"};
    public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    public static  c_2 statsCache;
public static String formatPhone(String p,String cc,int format){
    if(p.isEmpty()) return p;
e_2 phoneUtil = e_2.e();
    i_2 phoneNumber= null;
    try {
        phoneNumber = phoneUtil.q(p, cc);
        String defaultRegion = phoneUtil.j(phoneNumber.c);
        if(cc==null)
            cc=defaultRegion;
        boolean isValid = false;
        isValid = phoneUtil.l(phoneNumber, cc);
        if(format==0) format=1;
        if (isValid) {
            p= phoneUtil.d(phoneNumber,format);
        }
    } catch (d e) {
        e.printStackTrace();
    }
return p;
}
    public static Drawable loadLogo(byte[] data){
        Context context = BinuVpnApplication.instance;

        Drawable drawable = a_2.b_2.b(context,R.mipmap.logo);
            if(data.length>1) {
                Log.d("Util", "getLogo: logo supplied");
                ByteArrayInputStream istream = new ByteArrayInputStream(data);
                Bitmap logo = BitmapFactory.decodeStream(istream);
                if(logo!=null) {
                     int dim= Math.round(48f*(BinuVpnApplication.instance.appState.density));
                    Log.d("Util", "getLogo: scaling image; original="+logo.getHeight()+"x"+logo.getWidth());
                    drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(logo, dim, dim, false));
                    Log.d("Util", "getLogo: drawable dimension h="+drawable.getIntrinsicHeight()+" w="+drawable.getIntrinsicWidth());
                } else {Log.i("Util", "getLogo: using default logo");}
            }
            return drawable;
        }

    public static Spanned formatStatistics() {
        if (AppUtils.statsCache == null || (SystemClock.elapsedRealtime() - AppUtils.statsCache.b) > 900)
            AppUtils.statsCache = BinuVpnApplication.instance.tunnel != null ? BinuVpnApplication.instance.goBackend.b(BinuVpnApplication.instance.tunnel) : null;
        final String rxBytes, txBytes;
        long rx = 0, tx = 0;
        c_2 r = AppUtils.statsCache;
        if (r != null) {
            for (Pair<Long, Long> v : r.a.values()) {
                tx += v.second;
            }
             }
         txBytes = formatBytes(tx);
        if (r != null) {
            for (Pair<Long, Long> v : r.a.values()) {
                rx += v.first;
            }
                }
        rxBytes = formatBytes(rx);

        String rawPhone = BinuVpnApplication.getPreferences().getString("phoneNumber","");
            String phone = AppUtils.formatPhone(rawPhone, null, 2);
            Log.d("Util", "formatOutput: " + phone);
            String str = BinuVpnApplication.instance.getString(R.string.statistics,"2.0.5", txBytes, rxBytes, phone);
            final Spanned out = new SpannableStringBuilder(b_2.a(str));
            ((SpannableStringBuilder) out).setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, out.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return out;
        }
public static String formatBytes(long b) {
    int unitIndex = 0;
    if (b > 0) {
        int unitIndex_v = (int) (Math.log10(b) / Math.log10(1024));
        unitIndex = unitIndex_v;
    }
    return new DecimalFormat("#,##0.#").format(b / Math.pow(1024, unitIndex)) + " " + UNITS[unitIndex];
}
   public static String getMarketName(Context context){
        PackageManager manager = context.getPackageManager();
        try {
            boolean playStorePackageEnabled = manager.getApplicationInfo("com.android.vending", 0).enabled;
            return context.getString( playStorePackageEnabled?R.string.play_market_name:R.string.generic_market_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return context.getString(R.string.generic_market_name);
        }

    }
    public static void clearPrivateKey(){
       final SharedPreferences preferences = BinuVpnApplication.getPreferences();
        if(preferences.contains("privateKey"))
            preferences.edit().remove("privateKey").apply();
    }
    public static void clearConfig(){
        final SharedPreferences preferences = BinuVpnApplication.getPreferences();
        if(preferences.contains("config"))
            preferences.edit().remove("config").apply();
    }

}
