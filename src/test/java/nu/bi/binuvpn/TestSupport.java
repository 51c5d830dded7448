package nu.bi.binuvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wireguard.crypto.KeyPair;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import stub.ApiServer;

/** Starts the stub API server for a test and waits on what the app does on other threads. */
final class TestSupport {
    private TestSupport() {
    }

    /** The stub API server on a loopback port, with the app pointed at it. */
    static ApiServer server() throws IOException {
        // Port 0 lets the OS choose a free loopback port, so parallel runs don't collide.
        ApiServer server = ApiServer.start(0);
        System.setProperty("binu.api.url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before every idle, so one that already holds returns
            // without touching the looper.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the threads that run the requests time to post their results.
            Thread.sleep(20);
        }
    }

    /** Registers a fresh key pair for the phone number with the server and stores it in the app, as a verified sign-in does. */
    static KeyPair registered(ApiServer server, String phoneNumber) throws Exception {
        KeyPair keyPair = new KeyPair();
        JSONObject body = new JSONObject().put("phoneNumber", phoneNumber);
        // Same order as the app: register first, so the stub has a code for verify to match.
        post(server, "/register", body);
        body.put("otp", server.latestCode(phoneNumber))
                .put("publicKey", keyPair.getPublicKey().toBase64())
                .put("deviceHash", BinuVpnApplication.instance.appState.computeHash());
        post(server, "/verify", body);
        BinuVpnApplication.setKeyPair(keyPair);
        return keyPair;
    }

    private static void post(ApiServer server, String path, JSONObject body) throws IOException {
        Request request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(body.toString(), BinuRequest.JSON_MEDIA_TYPE)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any non-2xx answer, such as the stub's 403 or 401, throws with the path and status.
            if (!response.isSuccessful()) {
                throw new IOException(path + ": " + response.code());
            }
        }
    }
}
