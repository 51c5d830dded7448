package nu.bi.binuvpn;

import android.util.Log;

import androidx.fragment.app.v_2;

import e5.q_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import p5.f_2;
import p5.m_2;
import p5.u_2;
import p5.x_2;
import p5.z_2;

import t5.e_2;

import y5.h_2;

public final class BinuRequest {

    public static final u_2 JSON_MEDIA_TYPE = u_2.e.b("application/json; charset=utf-8");

    public static void sendRequest(Endpoint endpoint, JSONObject payload, RequestCallback callback, boolean authorize) {

        if (authorize) {
            try {
                payload
                        .put("publicKey", BinuVpnApplication.instance.keyPair.publicKey.toBase64())
                        .put("deviceHash", BinuVpnApplication.instance.appState.getDeviceHash());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("BinuRequest", "makeRequest: invalid JSON", e);
            }
        }

        final String content = payload.toString();
        Log.d("BinuRequest", "makeRequest: " + endpoint + " payload=" + content);
        x_2.a_2 builder = new x_2.a_2();
        builder.d(endpoint.path);
        builder.c("POST", v_2.k(content, JSON_MEDIA_TYPE));
        x_2 request = builder.a();
        e_2 call = new e_2(BinuVpnApplication.instance.httpClient, request, false);
        f_2 responseCallback = new f_2() {
            @Override
            public void a(IOException e) {
                callback.onFailure(endpoint, e);
            }
        };
        if (!call.f.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        call.g = h_2.a.g();
        m_2 dispatcher = call.r.c;
        e_2.a_2 asyncCall = call.new a_2(responseCallback);
        // queue the call; it shares the per-host counter of a running or ready call to the same host
        synchronized (dispatcher) {
            dispatcher.b.add(asyncCall);
            if (!call.t) {
                String host = asyncCall.a();
                e_2.a_2 existing = null;
                for (e_2.a_2 running : dispatcher.c) {
                    if (q_2.c(running.a(), host)) {
                        existing = running;
                        break;
                    }
                }
                if (existing == null) {
                    for (e_2.a_2 ready : dispatcher.b) {
                        if (q_2.c(ready.a(), host)) {
                            existing = ready;
                            break;
                        }
                    }
                }
                if (existing != null) {
                    asyncCall.c = existing.c;
                }
            }
        }
        dispatcher.c();
    }

    public enum Endpoint {
        NOTIFICATION		("/notification"),
        WORKSPACE			("/workspace"),
        CONFIG				("/config"),
        REGISTER			("/register"),
        VERIFY				("/verify");

        public final String path;

        Endpoint(String urlPart) {
            this.path = "https://vpn-api.example/api/v1" + urlPart;
        }
    }

    public interface RequestCallback {
        void onFailure(Endpoint endpoint, Exception e);
        void onResponse(Endpoint endpoint, z_2 response);
    }

    public static void register(String phoneNumber, boolean resend, RequestCallback callback) {
        final JSONObject payload = new JSONObject();
        try  {
            payload
                    .put("appId", BinuVpnApplication.instance.appId)
                    .put("phoneNumber", phoneNumber)
                    .put("version", 11)
                    .put("countryCode", BinuVpnApplication.instance.appState.countryCode)
                    .put("resend", resend);
            sendRequest(Endpoint.REGISTER, payload, callback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
