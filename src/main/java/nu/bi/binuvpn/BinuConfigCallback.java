/*
 * Handles the reply to a config request for one workspace. A successful body is parsed into a
 * BinuConfig and passed to the listener. HTTP errors and network failures either fall back to the
 * config saved in preferences or report an error message. Every path calls exactly one listener
 * method, on the thread that runs the callback.
 */
package nu.bi.binuvpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import ee.datafree.connect.R;

import java.io.IOException;

import app.ui.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BinuConfigCallback implements BinuRequest.RequestCallback {
    public final int workspaceId;
    public final BinuConfig.ConfigListener listener;
    /**
     * Holds fetchConfig's forceReload value; onFailure tries the saved config only when it is
     * false.
     */
    public final boolean allowSaved;

    public BinuConfigCallback(int workspaceId, BinuConfig.ConfigListener listener, boolean allowSaved) {
        this.workspaceId = workspaceId;
        this.listener = listener;
        this.allowSaved = allowSaved;
    }

    @Override
    public final void onResponse(BinuRequest.Endpoint endpoint, Response response) {
        Context ctx = BinuVpnApplication.instance;
        if (response.isSuccessful()) {
            JSONObject decoded;
            try (ResponseBody body = response.body()) {
                // An empty body becomes "{}", which has no interface or peer. parseConfig then
                // returns null, and the listener gets the invalid-config message.
                decoded = new JSONObject(body != null ? body.string() : "{}");
                // The id is written into the JSON before parsing, so that configId and rawJson
                // match the requested workspace; loadSavedConfig later checks this field.
                decoded.put("id", workspaceId);
                BinuConfig config = BinuConfig.parseConfig(decoded);
                if (config == null) {
                    throw new IOException(ctx.getString(R.string.config_invalid));
                }
                showStatus(ctx, R.string.config_generated);
                listener.onConfigReady(config);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                listener.onError(ctx.getString(R.string.config_invalid));
            }
        } else {
            int code = response.code();
            String message = response.message();
            Log.i("BinuConfig", "onHttpSuccess: config server returned [" + code + " " + message + "]");
            // On 401 the stored private key is cleared and the server's status message is
            // reported. On 500 the saved config is tried first, and only if none matches does
            // control fall through to onError.
            if (code == 401) {
                Log.e("BinuConfig", "onHttpSuccess: Unauthorised");
                AppUtils.clearPrivateKey();
            } else if (code == 500) {
                BinuConfig config = BinuConfig.loadSavedConfig(workspaceId);
                if (config != null) {
                    showStatus(ctx, R.string.config_use_saved);
                    listener.onConfigReady(config);
                    return;
                }
            } else {
                Log.e("BinuConfig", "getBinuConfig: onSuccess: Unknown status code");
            }
            listener.onError(message);
        }
    }

    @Override
    public final void onFailure(BinuRequest.Endpoint endpoint, Exception e) {
        e.printStackTrace();
        Context ctx = BinuVpnApplication.instance;
        if (!allowSaved) {
            Log.d("BinuConfig", "getBinuConfig: onFailure: trying saved config");
            BinuConfig config = BinuConfig.loadSavedConfig(workspaceId);
            if (config != null) {
                showStatus(ctx, R.string.config_use_saved);
                listener.onConfigReady(config);
                return;
            }
        }
        listener.onError(ctx.getString(R.string.err_timeout));
    }

    /** Shows a status message as a toast; the callback runs on OkHttp's thread, so it is posted to the main looper. */
    private static void showStatus(Context ctx, int resId) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show());
    }
}
