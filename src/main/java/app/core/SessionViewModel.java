package app.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

import app.ui.TunnelModel;
import app.ui.Workspace;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.BinuVpnApplication;

public final class SessionViewModel extends ViewModel {
    public final s_2<BinuConfig> config;
    public final s_2<TunnelModel> tunnel;
    public final s_2<Workspace> workspace;

    public SessionViewModel() {
        s_2<TunnelModel> tunnelData = new s_2<>();
        this.tunnel = tunnelData;
        s_2<BinuConfig> configData = new s_2<>();
        this.config = configData;
        s_2<Workspace> workspaceData = new s_2<>();
        this.workspace = workspaceData;
        tunnelData.j(BinuVpnApplication.instance.tunnel);
        configData.j(BinuVpnApplication.instance.config);
        workspaceData.j(BinuVpnApplication.getActiveWorkspace());
    }
}
