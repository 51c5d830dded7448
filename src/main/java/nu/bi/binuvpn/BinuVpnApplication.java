package nu.bi.binuvpn;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.f_2;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

import e5.q_2;

import ee.datafree.connect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.ui.DeviceInfo;
import app.ui.TunnelModel;
import app.ui.Workspace;

import p5.v_2;

import s1.l_2;

import t1.j_2;

public class BinuVpnApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static BinuVpnApplication instance;
    public String appId;
    public DeviceInfo appState;
    public BinuConfig config;
    public v_2 httpClient;
    public l4.d keyPair;
    public TunnelModel tunnel;
    public Workspace activeWorkspace;
    public GoBackend goBackend;
    public Activity currentActivity;
    public ConnectivityManager.NetworkCallback networkCallback;
    public ArrayList<Workspace> workspaces;

    public static SharedPreferences getPreferences() {
        SharedPreferences sharedPreferences;
        try {
            k1.b_2.a_2 keyBuilder = new k1.b_2.a_2(instance);
            keyBuilder.a();
            if (Build.VERSION.SDK_INT >= 23) {
                sharedPreferences = k1.a_2.a(instance, k1.b_2.a_2.a_3.a(keyBuilder));
            } else {
                sharedPreferences = k1.a_2.a(instance, new k1.b_2(keyBuilder.a, null));
            }
            Log.d("BinuVpnApplication", "getBinuStore: " + sharedPreferences);
            return sharedPreferences;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BinuVpnApplication", "createEncryptedSharedPreferences: returning unencrypted store");
            return instance.getSharedPreferences("ee.datafree.connect.BiNuVpnStore", 0);
        }
    }

    public static void setConfig(BinuConfig binuConfig) {
        Log.d("BinuVpnApplication", f_2.g("setBinuConfig: ").append(binuConfig.wireGuardConfig.a.a).toString());
        getPreferences().edit().putString("config", binuConfig.rawJson.toString()).apply();
        instance.config = binuConfig;
        k4.c_2 wireGuardConfig = binuConfig.wireGuardConfig;
        String tunnelName = instance.getString(R.string.tunnel_pfx) + instance.appId;
        BinuVpnApplication binuVpnApplication = instance;
        binuVpnApplication.tunnel = new TunnelModel(tunnelName, wireGuardConfig);
        instance.tunnel.setStateAsync(Tunnel.State.UP);
        BinuVpnApplication app = instance;
        int interval = binuConfig.pollingIntervalMins;
        int max = Math.max(Math.min(interval, 180), 15);
        l_2 request = (l_2) new l_2.a_2(max).a();
        Log.d("BinuNotification", "ScheduleNotificationPolling: actualInterval=" + max);
        j_2 workManager = j_2.b(app);
        Objects.requireNonNull(workManager);
        new t1.f_2(workManager, "pollNotifications", 1, Collections.singletonList(request), null).a();
    }

    public static void setKeyPair(l4.d keyPair) {
        getPreferences().edit().putString("privateKey", keyPair.a.e()).apply();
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
        if (activity == this.currentActivity) {
            this.currentActivity = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        instance = this;
        this.goBackend = new GoBackend(this);
        v_2.a_2 clientBuilder = new v_2.a_2();
        q_2.g(TimeUnit.SECONDS, "unit");
        clientBuilder.s = q5.c_2.b();
        clientBuilder.t = q5.c_2.b();
        clientBuilder.k = new p5.c_2(getCacheDir());
        this.httpClient = new v_2(clientBuilder);
        this.appId = Integer.toString(getResources().getInteger(R.integer.appId));
        this.appState = new DeviceInfo(this);
        Log.d("BinuVpnApplication", f_2.g("onCreate: ").append(this.appState).toString());
        e.j_2.y(getPreferences().getBoolean("nightMode", true) ? 2 : 1);
    }

    public static Workspace getActiveWorkspace() {
        BinuVpnApplication binuVpnApplication = instance;
        Workspace workspace = binuVpnApplication.activeWorkspace;
        if (workspace != null) {
            return workspace;
        }
        ArrayList<Workspace> arrayList = binuVpnApplication.workspaces;
        if (arrayList != null) {
            return Workspace.findDefault(arrayList);
        }
        return null;
    }
}
