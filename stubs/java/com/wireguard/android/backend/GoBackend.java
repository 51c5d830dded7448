// Stand-in for com.wireguard.android.backend.GoBackend (com.wireguard.android:tunnel AAR): the real one
// loads the native libwg-go and runs Android's VpnService, which a JVM/Robolectric run does not have.
// This keeps the same public API, holds one tunnel up at a time like the real one, and counts traffic by uptime.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;
import com.wireguard.config.Peer;

import java.util.Collections;
import java.util.Set;

public final class GoBackend implements Backend {
    /** Bytes per second the stand-in counts as received / sent while a tunnel is up. */
    static final long RX_BYTES_PER_SEC = 4096, TX_BYTES_PER_SEC = 1024;
    /** WireGuard re-handshakes every 2 minutes while traffic flows. */
    static final long HANDSHAKE_INTERVAL_MS = 120_000;

    private final Context context;
    private Tunnel currentTunnel;
    private Config currentConfig;
    private long upSinceMillis;

    public GoBackend(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return currentTunnel != null ? Collections.singleton(currentTunnel.getName()) : Collections.emptySet();
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return tunnel != null && tunnel == currentTunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        if (tunnel == null || tunnel != currentTunnel || currentConfig == null) return stats;
        long now = System.currentTimeMillis();
        long upMillis = Math.max(0, now - upSinceMillis);
        long handshake = upSinceMillis + (upMillis / HANDSHAKE_INTERVAL_MS) * HANDSHAKE_INTERVAL_MS;
        for (Peer peer : currentConfig.getPeers()) {
            stats.add(peer.getPublicKey(), upMillis * RX_BYTES_PER_SEC / 1000, upMillis * TX_BYTES_PER_SEC / 1000, handshake);
        }
        return stats;
    }

    @Override
    public String getVersion() {
        return "stand-in GoBackend (no wireguard-go)";
    }

    @Override
    public boolean isAlwaysOn() throws java.util.concurrent.ExecutionException, InterruptedException, java.util.concurrent.TimeoutException {
        return false;
    }

    @Override
    public boolean isLockdownEnabled() throws java.util.concurrent.ExecutionException, InterruptedException, java.util.concurrent.TimeoutException {
        return false;
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State original = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) state = original == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        if (state == original && tunnel == currentTunnel && config == currentConfig) return original;
        if (state == Tunnel.State.UP) {
            if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            if (currentTunnel != null) bringDown(currentTunnel); // only one tunnel runs at a time
            currentTunnel = tunnel;
            currentConfig = config;
            upSinceMillis = System.currentTimeMillis();
            tunnel.onStateChange(Tunnel.State.UP);
        } else if (tunnel == currentTunnel) {
            bringDown(tunnel);
        }
        return getState(tunnel);
    }

    private void bringDown(Tunnel tunnel) {
        currentTunnel = null;
        currentConfig = null;
        upSinceMillis = 0;
        tunnel.onStateChange(Tunnel.State.DOWN);
    }
}
