/*
 * Builds JSON POST requests to the backend API and sends them asynchronously through the
 * application's shared OkHttp client. A caller fills a JSONObject payload. sendRequest can add the
 * device's public key and a device hash, then serialises the payload, resolves the URL from the
 * Endpoint's path and enqueues the call. OkHttp's result is forwarded to a RequestCallback, tagged
 * with the endpoint it came from. register is one such caller, and it sends its payload without
 * the authorization fields.
 */
package nu.bi.binuvpn;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class BinuRequest {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public static final String DEFAULT_API_URL = "https://vpn-api.example/api/v1";

    /**
     * The base comes from the JVM system property "binu.api.url" if set, else DEFAULT_API_URL, and
     * path is appended with no separator. So paths must start with "/", as in "/config" giving
     * ".../api/v1/config".
     */
    public static String apiUrl(String path) {
        return System.getProperty("binu.api.url", DEFAULT_API_URL) + path;
    }

    public static void sendRequest(Endpoint endpoint, JSONObject payload, RequestCallback callback, boolean authorize) {

        // The caller's payload is changed in place. If a put throws, the error is logged and the
        // request is still sent with whatever fields were already added.
        if (authorize) {
            try {
                payload
                        .put("publicKey", BinuVpnApplication.instance.keyPair.getPublicKey().toBase64())
                        .put("deviceHash", BinuVpnApplication.instance.appState.computeHash());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("BinuRequest", "makeRequest: invalid JSON", e);
            }
        }

        final String content = payload.toString();
        Log.d("BinuRequest", "makeRequest: " + endpoint + " payload=" + content);
        Request.Builder builder = new Request.Builder();
        builder.url(apiUrl(endpoint.path));
        builder.method("POST", RequestBody.create(content, JSON_MEDIA_TYPE));
        Request request = builder.build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both callback methods below run
        // off the main thread and any UI work must be posted back.
        Call call = BinuVpnApplication.instance.httpClient.newCall(request);
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                callback.onFailure(endpoint, e);
            }

            @Override
            public void onResponse(Call answeredCall, Response response) {
                // The Response is passed on with its body unread. Reading and closing it falls to
                // the RequestCallback, as OkHttp requires.
                callback.onResponse(endpoint, response);
            }
        };
        call.enqueue(responseCallback);
    }

    /**
     * Each constant holds the path suffix that apiUrl appends to the base URL.
     */
    public enum Endpoint {
        NOTIFICATION		("/notification"),
        WORKSPACE			("/workspace"),
        CONFIG				("/config"),
        REGISTER			("/register"),
        VERIFY				("/verify");

        public final String path;

        Endpoint(String urlPart) {
            this.path = urlPart;
        }
    }

    public interface RequestCallback {
        void onFailure(Endpoint endpoint, Exception e);
        void onResponse(Endpoint endpoint, Response response);
    }

    /**
     * The payload carries the app id, the phone number, a fixed version of 11, the SIM country and
     * the resend flag. Any exception while building or sending is only printed, and the callback
     * is not invoked in that case.
     */
    public static void register(String phoneNumber, boolean resend, RequestCallback callback) {
        final JSONObject payload = new JSONObject();
        try  {
            payload
                    .put("appId", BinuVpnApplication.instance.appId)
                    .put("phoneNumber", phoneNumber)
                    .put("version", 11)
                    .put("countryCode", BinuVpnApplication.instance.appState.simCountry)
                    .put("resend", resend);
            sendRequest(Endpoint.REGISTER, payload, callback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
