/*
 * Runnable that asks the application's backend to set one tunnel to a given state using that
 * tunnel's own config.
 */
package app.ui;

import android.util.Log;

import com.wireguard.android.backend.Tunnel;

import nu.bi.binuvpn.BinuVpnApplication;

public final class BackgroundTask implements Runnable {
    private final TunnelModel tunnel;
    private final Tunnel.State state;
    private final int kind;

    public BackgroundTask(TunnelModel tunnel, Tunnel.State state, int kind) {
        this.tunnel = tunnel;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            BinuVpnApplication.instance.goBackend.setState(tunnel, state, tunnel.config);
        } catch (Exception e) {
            Log.e("BackgroundTask", "setState " + state + " failed for " + tunnel.getName(), e);
        }
    }
}
