/*
 * Application singleton that owns the shared state the rest of the app reads through the static
 * instance. It owns the HTTP client, WireGuard backend, key pair, configuration, tunnel and
 * workspace list. onCreate sets instance and builds these objects, so the static helpers work only
 * after it runs. setConfig and setKeyPair store values in preferences and update the in-memory
 * fields. setConfig also starts the tunnel and schedules notification polling. Activity callbacks
 * track which activity is in the foreground.
 */
package nu.bi.binuvpn;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

import com.wireguard.config.Config;
import com.wireguard.crypto.KeyPair;

import ee.datafree.connect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.ui.DeviceInfo;
import app.ui.TunnelModel;
import app.ui.Workspace;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class BinuVpnApplication extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {
    /**
     * Assigned in onCreate. Every static helper here, and callers such as NotificationWorker and
     * SessionViewModel, dereference it.
     */
    public static BinuVpnApplication instance;
    public String appId;
    public DeviceInfo appState;
    public BinuConfig config;
    public OkHttpClient httpClient;
    public KeyPair keyPair;
    public TunnelModel tunnel;
    public Workspace activeWorkspace;
    public GoBackend goBackend;
    public Activity currentActivity;
    public ConnectivityManager.NetworkCallback networkCallback;
    public ArrayList<Workspace> workspaces;

    /**
     * Tries to open an encrypted store using an AES256-GCM master key.
     */
    public static SharedPreferences getPreferences() {
        SharedPreferences sharedPreferences;
        try {
            MasterKey.Builder keyBuilder = new MasterKey.Builder(instance);
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            sharedPreferences = EncryptedSharedPreferences.create(instance, "ee.datafree.connect.BiNuVpnSecureStore", keyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Log.d("BinuVpnApplication", "getBinuStore: " + sharedPreferences);
            return sharedPreferences;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BinuVpnApplication", "createEncryptedSharedPreferences: returning unencrypted store");
            // On any failure it falls back to a plain private file with a different name. Values
            // written to one store are not visible in the other.
            return instance.getSharedPreferences("ee.datafree.connect.BiNuVpnStore", MODE_PRIVATE);
        }
    }

    /**
     * Persists the raw JSON, replaces the tunnel model and requests it UP, then schedules polling.
     * The active configuration is also updated in memory.
     */
    public static void setConfig(BinuConfig binuConfig) {
        Log.d("BinuVpnApplication", "setBinuConfig: " + binuConfig.wireGuardConfig.getInterface().getAddresses());
        getPreferences().edit().putString("config", binuConfig.rawJson.toString()).apply();
        instance.config = binuConfig;
        Config wireGuardConfig = binuConfig.wireGuardConfig;
        String tunnelName = instance.getString(R.string.tunnel_pfx) + instance.appId;
        instance.tunnel = new TunnelModel(tunnelName, wireGuardConfig);
        instance.tunnel.setStateAsync(Tunnel.State.UP);
        int interval = binuConfig.pollingIntervalMins;
        // The interval is clamped to 15 to 180 minutes, and 15 is WorkManager's periodic minimum.
        // For example, 5 becomes 15, 60 stays 60, and 500 becomes 180.
        int max = Math.max(Math.min(interval, 180), 15);
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BinuNotification.NotificationWorker.class, max, TimeUnit.MINUTES).build();
        Log.d("BinuNotification", "ScheduleNotificationPolling: actualInterval=" + max);
        WorkManager workManager = WorkManager.getInstance(instance);
        Objects.requireNonNull(workManager);
        // KEEP leaves an already scheduled job unchanged, so a new interval does not take effect
        // while that job stays enqueued.
        workManager.enqueueUniquePeriodicWork("pollNotifications", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void setKeyPair(KeyPair keyPair) {
        // Only the private key is stored. The public key can be derived from it.
        getPreferences().edit().putString("privateKey", keyPair.getPrivateKey().toBase64()).apply();
        instance.keyPair = keyPair;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Records the foreground activity. It may be null when nothing is in the foreground.
        this.currentActivity = activity;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Clears the field only when the stopped activity is the one recorded. The next activity
        // resumes before the previous one stops, so without this check the new one would be
        // erased.
        if (activity == this.currentActivity) {
            this.currentActivity = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // instance must be set before getPreferences and the other calls below, since they read
        // it.
        instance = this;
        this.goBackend = new GoBackend(this);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        // The HTTP responses are cached in the app cache directory, up to 10 MiB.
        clientBuilder.cache(new Cache(getCacheDir(), 10L * 1024 * 1024));
        this.httpClient = new OkHttpClient(clientBuilder);
        this.appId = Integer.toString(getResources().getInteger(R.integer.appId));
        this.appState = new DeviceInfo(this);
        Log.d("BinuVpnApplication", "onCreate: " + this.appState);
        // Night mode is on unless the stored preference says otherwise.
        AppCompatDelegate.setDefaultNightMode(getPreferences().getBoolean("nightMode", true) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        BinuNotification.createNotificationChannel(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Returns the explicitly chosen workspace if there is one. Otherwise it returns the default
     * found in the loaded list, or null when no list has been loaded.
     */
    public static Workspace getActiveWorkspace() {
        Workspace workspace = instance.activeWorkspace;
        if (workspace != null) {
            return workspace;
        }
        ArrayList<Workspace> workspaces = instance.workspaces;
        if (workspaces != null) {
            return Workspace.findDefault(workspaces);
        }
        return null;
    }
}
