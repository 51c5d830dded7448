package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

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
}
