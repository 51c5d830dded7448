package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkManager;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.config.Peer;

import java.util.Arrays;
import java.util.HashSet;

import app.ui.TunnelModel;

import app.ui.Workspace;

import ee.datafree.connect.R;

import nu.bi.binuvpn.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    private MainActivity start() throws Exception {
        server = TestSupport.server();
        TestSupport.registered(server, "+27821234567");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }

    @Test
    public void workspacesLoadAndTheDefaultIsChosen() throws Exception {
        MainActivity activity = start();
        BinuVpnApplication app = BinuVpnApplication.instance;
        TestSupport.await(() -> app.activeWorkspace != null && app.config != null);
        Workspace workspace = app.activeWorkspace;
        assertEquals(2, activity.workspaces.size());
        assertEquals(1, workspace.id);
        assertEquals(1, app.config.configId);
        assertSame(workspace, activity.viewModel.workspace.getValue());
        assertEquals("Datafree Education", ((TextView) activity.spinner.getSelectedView().findViewById(R.id.wsp_name)).getText().toString());
        assertSame(workspace.icon, home(activity).binding.toggle.getCompoundDrawablesRelative()[0]);
    }

    @Test
    public void toggleBringsTheTunnelDownAndUp() throws Exception {
        MainActivity activity = start();
        BinuVpnApplication app = BinuVpnApplication.instance;
        SwitchCompat toggle = home(activity).binding.toggle;
        TestSupport.await(() -> toggle.isChecked());
        TunnelModel first = app.tunnel;
        assertEquals(Tunnel.State.UP, app.goBackend.getState(first));

        toggle.setChecked(false);
        TestSupport.await(() -> first.state == Tunnel.State.DOWN);
        assertEquals(Tunnel.State.DOWN, app.goBackend.getState(first));

        toggle.setChecked(true);
        TestSupport.await(() -> app.tunnel != first && app.tunnel.state == Tunnel.State.UP && toggle.isChecked());
        assertEquals("CONNECTED", toggle.getText().toString());
        Config config = app.goBackend.getState(app.tunnel) == Tunnel.State.UP ? app.tunnel.config : null;
        assertEquals("[10.8.0.2/32]", config.getInterface().getAddresses().toString());
        assertEquals(new HashSet<>(Arrays.asList("org.wikipedia", "com.duolingo", "com.google.android.gms")),
                config.getInterface().getIncludedApplications());
        Peer peer = config.getPeers().get(0);
        assertEquals("vpn.example:51820", peer.getEndpoint().get().toString());
        assertEquals("[0.0.0.0/0]", peer.getAllowedIps().toString());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("pollNotifications").get().size());
    }
}
