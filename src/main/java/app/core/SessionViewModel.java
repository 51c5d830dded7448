/*
 * Holds LiveData copies of the application's tunnel, configuration and active workspace for the
 * UI. It reads them once, from the BinuVpnApplication singleton, when the model is constructed.
 */
package app.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ui.TunnelModel;
import app.ui.Workspace;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.BinuVpnApplication;

public final class SessionViewModel extends ViewModel {
    public final MutableLiveData<BinuConfig> config;
    public final MutableLiveData<TunnelModel> tunnel;
    public final MutableLiveData<Workspace> workspace;

    public SessionViewModel() {
        MutableLiveData<TunnelModel> tunnelData = new MutableLiveData<>();
        this.tunnel = tunnelData;
        MutableLiveData<BinuConfig> configData = new MutableLiveData<>();
        this.config = configData;
        MutableLiveData<Workspace> workspaceData = new MutableLiveData<>();
        this.workspace = workspaceData;
        // setValue must run on the main thread, so the model has to be created there. Later
        // changes to the singleton reach observers only if someone sets these values again.
        tunnelData.setValue(BinuVpnApplication.instance.tunnel);
        configData.setValue(BinuVpnApplication.instance.config);
        workspaceData.setValue(BinuVpnApplication.getActiveWorkspace());
    }
}
