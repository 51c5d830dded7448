/*
 * Tests config parsing, how BinuConfigCallback answers a config request depending on workspace,
 * status and forced flag, and which workspace counts as default. Responses are fed straight into
 * the callback instead of over the network.
 */
package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.wireguard.crypto.KeyPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.Workspace;

import ee.datafree.connect.R;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    private static final BinuRequest.Endpoint CONFIG = BinuRequest.Endpoint.CONFIG;

    /** Records what a config request ends in. */
    private static final class Outcome implements BinuConfig.ConfigListener {
        String error;
        BinuConfig config;

        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        public void onConfigReady(BinuConfig config) {
            this.config = config;
        }
    }

    @Before
    public void signedIn() {
        // Every test starts with a fresh key pair set in the application.
        BinuVpnApplication.setKeyPair(new KeyPair());
    }

    /**
     * Builds a valid config with the given id and a new peer key on each call; tests then break
     * one part at a time.
     */
    private static JSONObject config(int id) throws Exception {
        return new JSONObject().put("id", id)
                .put("interface", new JSONObject().put("address", "10.8.0.2/32").put("dnsServers", "1.1.1.1")
                        .put("includedApplications", new JSONArray().put(new JSONObject().put("id", "org.wikipedia"))))
                .put("peer", new JSONObject().put("endPoint", "vpn.example:51820").put("allowedIPs", "0.0.0.0/0")
                        .put("publicKey", new KeyPair().getPublicKey().toBase64()));
    }

    private static Outcome answer(int workspaceId, boolean forced, int status) {
        Outcome outcome = new Outcome();
        BinuConfigCallback callback = new BinuConfigCallback(workspaceId, outcome, forced);
        // With status 0 the callback gets onFailure with an IOException; otherwise it gets a
        // response with that code, the message status N and an empty JSON object as body.
        if (status == 0) {
            callback.onFailure(CONFIG, new IOException("unreachable"));
        } else {
            // Response.Builder requires a request; this address is never contacted.
            Request request = new Request.Builder().url("http://127.0.0.1/config").build();
            callback.onResponse(CONFIG, new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(status).message("status " + status).body(ResponseBody.create("{}", null)).build());
        }
        return outcome;
    }

    @Test
    public void parseConfigRejectsAMissingOrInvalidInterfaceOrPeer() throws Exception {
        assertNotNull(BinuConfig.parseConfig(config(1)));
        JSONObject noInterface = config(1);
        noInterface.remove("interface");
        JSONObject badAddress = config(1);
        // A /99 prefix cannot fit a 32-bit IPv4 address.
        badAddress.getJSONObject("interface").put("address", "10.8.0.2/99");
        JSONObject noPeer = config(1);
        noPeer.remove("peer");
        JSONObject badKey = config(1);
        badKey.getJSONObject("peer").put("publicKey", "not a key");
        for (JSONObject json : Arrays.asList(noInterface, badAddress, noPeer, badKey)) {
            // The JSON is the assertion message, so a failure shows which case parsed.
            assertNull(json.toString(), BinuConfig.parseConfig(json));
        }
    }

    @Test
    public void configErrorsFallBackToTheSavedConfigOfThatWorkspace() throws Exception {
        BinuVpnApplication.getPreferences().edit().putString("config", config(1).toString()).apply();
        // The saved config has id 1, so workspace 1 falls back to it on a 500 and on a failed
        // call, while workspace 2 gets the response message and a forced request gets err_timeout.
        assertEquals(1, answer(1, false, 500).config.configId);
        assertEquals("status 500", answer(2, false, 500).error);
        assertEquals(1, answer(1, false, 0).config.configId);
        assertEquals(BinuVpnApplication.instance.getString(R.string.err_timeout), answer(1, true, 0).error);

        // A 401 gives an error and removes privateKey from the preferences, with no fallback.
        assertEquals("status 401", answer(1, false, 401).error);
        assertFalse(BinuVpnApplication.getPreferences().contains("privateKey"));
    }

    @Test
    public void theDefaultWorkspaceIsTheFlaggedOneElseTheFirst() {
        Workspace first = new Workspace(1, "a", null, false), flagged = new Workspace(2, "b", null, true);
        // The flagged workspace wins even when second; with none flagged the first is chosen.
        assertSame(flagged, Workspace.findDefault(new ArrayList<>(Arrays.asList(first, flagged))));
        assertSame(first, Workspace.findDefault(new ArrayList<>(Arrays.asList(first, new Workspace(3, "c", null, false)))));
    }
}
