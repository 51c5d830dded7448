/*
 * Turns a server's JSON workspace description into a WireGuard tunnel configuration plus display
 * data: help and info text, logo, included apps and polling interval. fetchConfig either returns
 * the configuration BinuVpnApplication already holds or posts a config request. BinuConfigCallback
 * handles that request's reply and calls parseConfig. loadSavedConfig rebuilds a configuration
 * from the JSON stored under the "config" preference. parseConfig reads the private key from
 * BinuVpnApplication.instance.keyPair, so a key pair must be set before any parse, and results
 * reach callers through ConfigListener.
 */
package nu.bi.binuvpn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;

import com.wireguard.android.backend.Tunnel;

import com.wireguard.config.BadConfigException;
import com.wireguard.config.Config;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyFormatException;

import ee.datafree.connect.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BinuConfig {
    /**
     * Built from the interface and peer sections; it is set on every object parseConfig returns.
     */
    public Config wireGuardConfig;
    /**
     * The JSON this object was parsed from, including the "id" field that loadSavedConfig compares
     * against the requested workspace.
     */
    public JSONObject rawJson;
    /**
     * Taken from "notificationPollingIntervalMins", or 15 when that field is absent.
     */
    public int pollingIntervalMins;
    public String helpText;
    public String infoText;
    /**
     * Workspace id from the JSON "id" field, 0 when absent; fetchConfig compares it to decide
     * whether the held configuration can be reused.
     */
    public int configId;
    /**
     * Apps listed under the interface's "includedApplications", in JSON order; empty when that
     * array is missing.
     */
    public ArrayList<IncludedApplication> includedApps;
    public Drawable logo;

    /**
     * An application listed in the interface's included applications, with its display label.
     */
    public static final class IncludedApplication {
        public final String appId;
        public String label;
        public Drawable logo;

        public IncludedApplication(String appId, String label) {
            this.appId = appId;
            this.label = label;
        }
    }

    /**
     * Tries to load a valid configuration stored in the preferences
     * @param id Workspace id that we expect to load: if the id value is different we cannot use the saved configuration
     * @return Binu configuration if the saved data is valid, null otherwise
     */
    public static BinuConfig loadSavedConfig(int id) {
        // A missing preference leaves config null, so the method returns null without touching
        // stored state.
        String str = BinuVpnApplication.getPreferences().getString("config", null);
        BinuConfig config = null;
        if (str == null) {
            Log.d("BinuConfig", "getSavedConfig: no valid config");
        } else {
            try {
                JSONObject json = new JSONObject(str);
                // A stored config for another workspace is neither used nor cleared, and null is
                // returned. A missing "id" throws JSONException, and the stored config is then
                // cleared below.
                if (json.getInt("id") == id) {
                    config = BinuConfig.parseConfig(json);
                    if (config != null) {
                        // A valid result also becomes the application's current config, so a later
                        // fetchConfig for the same id can reuse it without a request.
                        BinuVpnApplication.setConfig(config);
                    } else {
                        Log.e("BinuConfig", "getSavedConfig: invalid saved config");
                        AppUtils.clearConfig();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("BinuConfig", "getSavedConfig: invalid saved config");
                AppUtils.clearConfig();
            }
        }
        return config;
    }

    /**
     * Generates a WireGuard configuration using the provided configuration details and the keypair of BinuVpnApplication.
     *
     * @param configJson The configuration details are in JSON format
     * @return The parsed configuration, or null if the interface or peer section is invalid
     */
    public static BinuConfig parseConfig(JSONObject configJson) {
        Log.d("BinuConfig", "create: " + configJson);
        BinuConfig result = new BinuConfig();
        Interface interfaceCfg = null;
        Peer peerdCfg = null;
        try {
            // A missing "interface" object or a BadConfigException from the builder leaves
            // interfaceCfg null. The peer section is still parsed, but the null check further down
            // then returns null.
            JSONObject jsonInterface = configJson.getJSONObject("interface");
            try {
                Interface.Builder interfaceBuilder = new Interface.Builder();
                // optString returns "" for a missing address or DNS field, so those are parsed as
                // empty strings and do not raise JSONException.
                interfaceBuilder.parseAddresses(jsonInterface.optString("address"));
                interfaceBuilder.parseDnsServers(jsonInterface.optString("dnsServers"));
                // The private key never comes from the JSON; the interface always uses the
                // application's own key pair.
                interfaceBuilder.parsePrivateKey(BinuVpnApplication.instance.keyPair.getPrivateKey().toBase64());
                // The cast holds because parseIncludedApps builds an ArrayList.
                result.includedApps = (ArrayList<IncludedApplication>) parseIncludedApps(jsonInterface.optJSONArray("includedApplications"));
                // An inclusion list is set only when at least one app is listed.
                // "com.google.android.gms" is then added alongside the listed ids, and collecting
                // into a set removes duplicate ids.
                if (!result.includedApps.isEmpty()) {
                    interfaceBuilder.includeApplication("com.google.android.gms");
                    interfaceBuilder.includeApplications(result.includedApps.stream().map(i -> i.appId).collect(Collectors.toSet()));
                }
                interfaceCfg = interfaceBuilder.build();
            } catch (BadConfigException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("BinuConfig", "generateConfig: no Interface specs in the response");
        }
        try {
            // Unlike the interface fields, endPoint, allowedIPs and publicKey use getString, so if
            // any of them is missing a JSONException is thrown and the peer stays null.
            JSONObject jsonPeer = configJson.getJSONObject("peer");
            Peer.Builder peerBuilder = new Peer.Builder();
            peerBuilder.parseEndpoint(jsonPeer.getString("endPoint"));
            peerBuilder.parseAllowedIPs(jsonPeer.getString("allowedIPs"));
            String publicKey = jsonPeer.getString("publicKey");
            try {
                peerBuilder.setPublicKey(Key.fromBase64(publicKey));
            } catch (KeyFormatException e) {
                // A malformed key is rewrapped as a peer public-key BadConfigException, so the
                // same catch handles it as other peer errors.
                throw new BadConfigException(BadConfigException.Section.PEER, BadConfigException.Location.PUBLIC_KEY, e);
            }
            peerdCfg = peerBuilder.build();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("BinuConfig", "generateConfig: no Peer specs in the response");
        } catch (BadConfigException e) {
            e.printStackTrace();
        }
        // If either section fails, the whole parse fails; callers treat null as an invalid
        // configuration.
        if (interfaceCfg == null || peerdCfg == null) return null;
        Log.d("BinuConfig", "create: " + interfaceCfg.getIncludedApplications());
        Config.Builder configBuilder = new Config.Builder();
        configBuilder.setInterface(interfaceCfg);
        configBuilder.addPeer(peerdCfg);
        result.wireGuardConfig = configBuilder.build();
        result.rawJson = configJson;
        result.pollingIntervalMins = configJson.optInt("notificationPollingIntervalMins", 15);
        result.helpText = configJson.optString("helpText");
        result.infoText = configJson.optString("infoText");
        String title = configJson.optString("title");
        // Example: a missing "image" gives "", which decodes to zero bytes, so the length check
        // below fails and the bundled mipmap logo is kept.
        String imageBase64 = configJson.optString("image");
        byte[] bitmap = Base64.decode(imageBase64, Base64.DEFAULT);
        Context ctx = BinuVpnApplication.instance;
        Drawable logo = ContextCompat.getDrawable(ctx, R.mipmap.logo);
        // Data of one byte or less keeps the default logo. Data that BitmapFactory cannot decode
        // also keeps it and shows a short snackbar on the current activity's content view.
        if (bitmap.length > 1) {
            Log.d("BinuConfig", "getDrawable: has logo data");
            InputStream stream = new ByteArrayInputStream(bitmap);
            Bitmap image = BitmapFactory.decodeStream(stream);
            if (image != null) {
                logo = new BitmapDrawable(ctx.getResources(), image);
            } else {
                Snackbar.make(BinuVpnApplication.instance.currentActivity.findViewById(android.R.id.content), ctx.getString(R.string.logo_use_default), Snackbar.LENGTH_SHORT).show();
            }
        }
        result.logo = logo;
        result.configId = configJson.optInt("id");
        return result;
    }

    /**
     * Fetches the WireGuard configuration for a specified workspace ID.
     * If a configuration for this workspace is loaded and no reload is forced, it is returned.
     * Otherwise the configuration is requested from the server; the response is handled by {@link BinuConfigCallback}.
     *
     * @param workspaceId The workspace ID for which to fetch the configuration.
     */
    public static void fetchConfig(int workspaceId, boolean forceReload, ConfigListener listener) {
        Log.d("BinuConfig", String.format("getBinuConfig: id=%s forced=%s", workspaceId, forceReload));
        BinuVpnApplication app = BinuVpnApplication.instance;
        BinuConfig wgConfig = app.config;
        // Reuse needs a held config, no forced reload and a matching workspace id. In that case
        // the tunnel state is set to UP and the listener is called at once on the calling thread,
        // with no request.
        if (wgConfig != null && !forceReload && wgConfig.configId == workspaceId) {
            app.tunnel.onStateChange(Tunnel.State.UP);
            listener.onConfigReady(wgConfig);
        } else {
            // forceReload becomes the callback's allowSaved flag, which decides whether a failed
            // request may fall back to the saved config.
            BinuRequest.RequestCallback callback = new BinuConfigCallback(workspaceId, listener, forceReload);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody
                        .put("workspaceId", workspaceId)
                        .put("version", 11);
                // Any exception while building or sending the request is only printed, and the
                // listener is then not called.
                BinuRequest.sendRequest(BinuRequest.Endpoint.CONFIG, jsonBody, callback, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries with an empty or missing "id" are skipped, and a missing "label" falls back to the
     * id. Example: [{"id":"a"},{"label":"x"}] yields one app whose id and label are both "a". A
     * null array returns an empty list.
     */
    public static List<IncludedApplication> parseIncludedApps(JSONArray apps) {
        ArrayList<IncludedApplication> result = new ArrayList<IncludedApplication>();
        if (apps == null) return result;
        for (int i = 0; i < apps.length(); ++i) {
            JSONObject app = apps.optJSONObject(i);
            String id = app.optString("id");
            if (id.isEmpty()) continue;
            String label = app.optString("label", id);
            result.add(new IncludedApplication(id, label));
        }
        return result;
    }

    public final Spanned getInfoText(Context ctx) {
        // infoText from parseConfig is "" when absent. In that case the localized help string,
        // formatted with the market name, is used instead, and either text is rendered as HTML.
        String text = this.infoText.isEmpty()
                ? ctx.getString(R.string.help, AppUtils.getMarketName(ctx))
                : this.infoText;
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Receives either a ready configuration or an error message from fetchConfig and
     * BinuConfigCallback.
     */
    public interface ConfigListener {
        void onError(String message);
        void onConfigReady(BinuConfig config);
    }
}
