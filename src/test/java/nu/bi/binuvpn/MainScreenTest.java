/*
 * Robolectric tests that drive MainActivity against a local ApiServer from TestSupport and wait on
 * asynchronous results with TestSupport.await. They cover loading and switching workspaces, the
 * tunnel toggle, the apps grid, the info and statistics text, sign-out, and the error dialogs and
 * snackbar. The server field is shared: start creates and registers it, stopServer stops it
 * mid-test to make later calls fail, and the @After method stops whatever is left.
 */
package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.config.Peer;
import com.wireguard.crypto.KeyPair;

import java.util.Arrays;
import java.util.HashSet;

import app.databinding.ContentItemBinding;
import app.databinding.ListSwitchBinding;
import app.ui.AppUtils;
import app.ui.TunnelModel;
import app.ui.Workspace;

import ee.datafree.connect.R;

import nu.bi.binuvpn.ui.home.AppListAdapter;
import nu.bi.binuvpn.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Clicks a button of the newest dialog, cast to the androidx AlertDialog that MainActivity
     * builds, then idles the main looper so work posted by the listener runs.
     */
    private static void click(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the server, registers a phone number with it and runs the activity through setup,
     * which sends the workspace request from onStart.
     */
    private MainActivity start() throws Exception {
        server = TestSupport.server();
        TestSupport.registered(server, "+27821234567");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static HomeFragment home(MainActivity activity) {
        // Same lookup that MainActivity uses for the config receiver.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }

    private static ContentItemBinding row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so callers wait for
        // the child count first.
        return ((AppListAdapter.AppViewHolder) list.findViewHolderForAdapterPosition(position)).binding;
    }

    @Test
    public void workspacesLoadAndTheDefaultIsChosen() throws Exception {
        MainActivity activity = start();
        BinuVpnApplication app = BinuVpnApplication.instance;
        // Workspaces and the config arrive asynchronously, so both are awaited.
        TestSupport.await(() -> app.activeWorkspace != null && app.config != null);
        assertEquals(2, activity.workspaces.size());
        assertEquals(1, app.activeWorkspace.id);
        assertEquals(1, app.config.configId);
        // The selected view comes from getView, which reuses the drop-down row with its wsp_name
        // text.
        TextView name = activity.spinner.getSelectedView().findViewById(R.id.wsp_name);
        assertEquals("Datafree Education", name.getText().toString());

        // Selecting index 1 runs onItemSelected: config 2 loads and its grid has one app.
        activity.spinner.setSelection(1);
        TestSupport.await(() -> app.config.configId == 2 && home(activity).binding.list.getChildCount() == 1);
        Workspace workspace = app.activeWorkspace;
        assertEquals("Datafree Health", workspace.name);
        assertSame(workspace, activity.viewModel.workspace.getValue());
        // The toggle's start drawable is the very icon object of the chosen workspace.
        assertSame(workspace.icon, home(activity).binding.toggle.getCompoundDrawablesRelative()[0]);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> again.workspaces.size() == 2);
        // The second activity receives the application's active workspace when its list arrives
        // and selects it at position 1.
        assertEquals(1, again.spinner.getSelectedItemPosition());

        // the home view made anew while the activity lives: only the new view follows the view model
        HomeFragment home = home(activity);
        ListSwitchBinding old = home.binding;
        // Detaching and reattaching with commitNow rebuilds the fragment's view synchronously,
        // giving home a new binding.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        Workspace first = activity.workspaces.get(0);
        activity.viewModel.workspace.setValue(first);
        TestSupport.await(() -> home.binding.toggle.getCompoundDrawablesRelative()[0] == first.icon);
        // Flushing the old binding first makes sure its unchanged icon is not just a pending
        // update.
        old.executePendingBindings();
        assertNotSame(first.icon, old.toggle.getCompoundDrawablesRelative()[0]);
    }

    @Test
    public void toggleBringsTheTunnelDownAndUp() throws Exception {
        MainActivity activity = start();
        BinuVpnApplication app = BinuVpnApplication.instance;
        SwitchCompat toggle = home(activity).binding.toggle;
        // The toggle is checked once the first tunnel is up.
        TestSupport.await(() -> toggle.isChecked());
        TunnelModel first = app.tunnel;
        assertEquals(Tunnel.State.UP, app.goBackend.getState(first));

        toggle.setChecked(false);
        // Unchecking brings the same TunnelModel down, and the backend reports DOWN too.
        TestSupport.await(() -> first.state == Tunnel.State.DOWN);
        assertEquals(Tunnel.State.DOWN, app.goBackend.getState(first));

        toggle.setChecked(true);
        // Checking again creates a new TunnelModel, so the wait requires app.tunnel to differ from
        // first as well as be up and labelled CONNECTED.
        TestSupport.await(() -> app.tunnel != first && app.tunnel.state == Tunnel.State.UP && "CONNECTED".contentEquals(toggle.getText()));
        assertEquals("CONNECTED", toggle.getText().toString());
        assertEquals(Tunnel.State.UP, app.goBackend.getState(app.tunnel));
        Config config = app.tunnel.config;
        assertEquals("[10.8.0.2/32]", config.getInterface().getAddresses().toString());
        // Included applications are compared as a set, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("org.wikipedia", "com.duolingo", "com.google.android.gms")),
                config.getInterface().getIncludedApplications());
        Peer peer = config.getPeers().get(0);
        assertEquals("vpn.example:51820", peer.getEndpoint().get().toString());
        assertEquals("[0.0.0.0/0]", peer.getAllowedIps().toString());
        // Exactly one work is registered under the unique name pollNotifications.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("pollNotifications").get().size());
    }

    @Test
    public void appsGridShowsTheConfigAppsAndOpensThemOrTheirMarketPage() throws Exception {
        // Installs a fake package with a label, an icon and a launcher activity; the config's
        // second app stays uninstalled so its row takes the other path.
        PackageInfo wikipedia = new PackageInfo();
        wikipedia.packageName = "org.wikipedia";
        wikipedia.applicationInfo = new ApplicationInfo();
        wikipedia.applicationInfo.packageName = "org.wikipedia";
        wikipedia.applicationInfo.nonLocalizedLabel = "Wikipedia App";
        Drawable wikipediaIcon = new ColorDrawable(Color.RED);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(wikipedia);
        packages.setUnbadgedApplicationIcon("org.wikipedia", wikipediaIcon);
        ComponentName main = new ComponentName("org.wikipedia", "org.wikipedia.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        MainActivity activity = start();
        RecyclerView list = home(activity).binding.list;
        TestSupport.await(() -> list.getChildCount() == 2);
        ContentItemBinding installed = row(list, 0), missing = row(list, 1);
        assertEquals("Wikipedia App", installed.label.getText().toString());
        assertSame(wikipediaIcon, installed.icon.getDrawable());
        assertEquals("Duolingo", missing.label.getText().toString());
        // A missing app shows the ic_baseline_adb_24 drawable instead of an app icon.
        assertEquals(R.drawable.ic_baseline_adb_24, shadowOf(missing.icon.getDrawable()).getCreatedFromResId());

        list.getChildAt(0).performClick();
        // Tapping the installed app starts its launcher activity.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        list.getChildAt(1).performClick();
        // Tapping the missing app asks first; its positive button opens the market page, started
        // for a result, at market_uri_pfx plus the package name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Duolingo"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.market_uri_pfx) + "com.duolingo", market.getDataString());

        // Earlier intents are cleared so the null check below only sees this tap.
        shadowOf(activity).clearNextStartedActivities();
        // notifyDataSetChanged leaves the rows without an adapter position until the next layout.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick(); // tapped before the list is laid out again: no position, nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoShowsTheWorkspaceTextOrTheStatistics() throws Exception {
        MainActivity activity = start();
        // The phone number is saved before the statistics are shown, so they end with it in spaced
        // form.
        BinuVpnApplication.getPreferences().edit().putString("phoneNumber", "+27821234567").apply();
        // Waiting for the tunnel to be up lets the statistics report received bytes.
        TestSupport.await(() -> activity.info.length() > 0 && BinuVpnApplication.instance.tunnel.state == Tunnel.State.UP);
        String infoText = "Datafree Education: Wikipedia and Duolingo without data charges.";
        assertEquals(infoText, activity.info.getText().toString());
        Thread.sleep(100);

        // Choosing the statistics item replaces the info text; the expected text is built from
        // AppUtils.statsCache read afterwards.
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_statistics);
        Statistics stats = AppUtils.statsCache;
        assertTrue(stats.totalRx() > 0);
        assertEquals("Version 2.0.5\nSent " + AppUtils.formatBytes(stats.totalTx()) + ", received "
                + AppUtils.formatBytes(stats.totalRx()) + "\n+27 82 123 4567", activity.info.getText().toString());
        // Back on home, onNavigationItemSelected shows the config's info text again.
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_home);
        assertEquals(infoText, activity.info.getText().toString());
    }

    @Test
    public void signOutClearsTheKeyAndOpensRegistration() throws Exception {
        MainActivity activity = start();
        TestSupport.await(() -> BinuVpnApplication.instance.config != null);
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_sign_out);
        // Confirming sign-out removes privateKey, starts RegistrationActivity and finishes this
        // screen.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(BinuVpnApplication.getPreferences().contains("privateKey"));
        assertEquals(RegistrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void workspaceErrorsEndTheScreen() throws Exception {
        server = TestSupport.server();
        // Only a fresh local key pair is set, without registering with the server, so the
        // workspace request ends in an error dialog.
        BinuVpnApplication.setKeyPair(new KeyPair());
        MainActivity unknown = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog unauthorized = ShadowDialog.getLatestDialog();
        // The negative button, Close, finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(unknown.isFinishing());

        // With the server stopped the request fails and onFailure shows err_timeout.
        stopServer();
        MainActivity unreachable = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestDialog still returns the first dialog until the new one appears, so the wait
        // compares against it.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != unauthorized);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(unreachable.getString(R.string.err_timeout), message.getText().toString());
        // OK on the non-cancelable timeout dialog finishes the activity too.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(unreachable.isFinishing());
    }

    @Test
    public void configErrorShowsASnackbarWhoseOkEndsTheScreen() throws Exception {
        MainActivity activity = start();
        TestSupport.await(() -> BinuVpnApplication.instance.config != null);
        stopServer();
        // The server is stopped after the first config loaded, so switching to index 1 makes the
        // config fetch fail.
        activity.spinner.setSelection(1);
        View decor = activity.getWindow().getDecorView();
        // The Snackbar is found through the window's decor view; its action button finishes the
        // activity.
        TestSupport.await(() -> decor.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView text = decor.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.err_timeout), text.getText().toString());
        decor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
    }
}
