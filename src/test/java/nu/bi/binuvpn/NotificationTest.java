/*
 * Tests BinuNotification: how setConfig schedules notification polling, what the polling worker
 * does on errors, how server messages become notifications, and the download action. Messages are
 * built as JSON with message and messages and passed to showNotifications; results are read from
 * Robolectric's shadow NotificationManager. Each test begins with a fresh test WorkManager, and
 * native graphics mode lets icons be drawn and compared pixel by pixel.
 */
package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.ui.Workspace;

import com.wireguard.crypto.KeyPair;

import ee.datafree.connect.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records posted notifications and channels by id.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Before
    public void freshWorkManager() {
        // A fresh test WorkManager per test keeps work enqueued by an earlier test out of the
        // counts.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    @Test
    public void setConfigSchedulesPollingThatShowsTheServersMessages() throws Exception {
        ApiServer server = TestSupport.server();
        try {
            TestSupport.registered(server, "+37255500001");
            BinuVpnApplication.instance.activeWorkspace = new Workspace(1, "Education", null, true);
            // A polling interval of 30 minutes is kept as is, and by the time setConfig returns
            // notification 1 from the server, titled Welcome, is present.
            BinuVpnApplication.setConfig(BinuConfig.parseConfig(config(30)));
            assertEquals(TimeUnit.MINUTES.toMillis(30), pollingInterval());
            Notification shown = shadowOf(manager).getNotification(1);
            assertEquals("Welcome", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pollingIntervalIsCappedAt180Minutes() throws Exception {
        // below 15 minutes WorkManager itself raises the period, so only the upper bound is the app's own
        BinuVpnApplication.instance.keyPair = new KeyPair();
        BinuVpnApplication.setConfig(BinuConfig.parseConfig(config(500)));
        // Example: 500 minutes comes out as 180 minutes.
        assertEquals(TimeUnit.MINUTES.toMillis(180), pollingInterval());
    }

    @Test
    public void workerShowsNothingOnAnErrorStatusOrAFailedCall() throws Exception {
        ApiServer server = TestSupport.server();
        try {
            TestSupport.registered(server, "+37255500002");
            BinuVpnApplication.instance.activeWorkspace = new Workspace(1, "Education", null, true);
            for (String url : new String[] {server.url() + "/missing", "http://127.0.0.1:1"}) {
                // The first URL reaches the server on an unknown path, the second a local address
                // on port 1; each is set as binu.api.url before the worker runs.
                System.setProperty("binu.api.url", url);
                // Runnable::run as executor and a direct doWork call run the worker on this
                // thread.
                ListenableWorker.Result result = TestWorkerBuilder.from(app, BinuNotification.NotificationWorker.class, Runnable::run).build().doWork();
                // Both failures still report success, and afterwards no notification has been
                // posted.
                assertEquals(ListenableWorker.Result.success(), result);
            }
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void validMessagesBecomeGroupedNotificationsWithTheirActions() throws Exception {
        BinuNotification.showNotifications(app, messages(
                message(1, "Warning", "update").put("actionBody", "market://details?id=ee.datafree.connect"),
                message(2, "info", "update").put("actionBody", "https://example.org/connect.apk"),
                message(3, "info", "app")));
        // Three messages give four notifications: a group summary with id 0 and one per message
        // id.
        assertEquals(4, shadowOf(manager).size());
        assertTrue((shadowOf(manager).getNotification(0).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        Notification warning = shadowOf(manager).getNotification(1);
        // The bold and italic markup in title and text is gone from the shown strings.
        assertEquals("Title 1", warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text 1 here", warning.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Type Warning, capitalised, still gets the warning icon, and message 3 of type info the
        // info icon; both are compared as rendered bitmaps.
        assertTrue(largeIcon(warning).sameAs(render(R.drawable.ic_baseline_warning_24)));
        assertTrue(largeIcon(shadowOf(manager).getNotification(3)).sameAs(render(R.drawable.ic_baseline_info_24)));
        // A market URL opens as an activity intent carrying that URI.
        Intent market = shadowOf(warning.contentIntent).getSavedIntent();
        assertTrue(shadowOf(warning.contentIntent).isActivityIntent());
        assertEquals(Uri.parse("market://details?id=ee.datafree.connect"), market.getData());
        PendingIntent download = shadowOf(manager).getNotification(2).contentIntent;
        // An https update link becomes a broadcast with downloadAction instead, and an app action
        // opens MainActivity.
        assertTrue(shadowOf(download).isBroadcastIntent());
        assertEquals(BinuNotification.downloadAction, shadowOf(download).getSavedIntent().getAction());
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messagesMissingAMandatoryAttributeAreSkipped() throws Exception {
        // Only message 1 is complete: the others lack an id, a type, a title or a text, or are
        // update messages without actionBody.
        JSONObject noId = message(2, "info", "");
        noId.remove("id");
        BinuNotification.showNotifications(app, messages(message(1, "info", ""), noId,
                message(3, "", ""), message(4, "info", "").put("title", ""), message(5, "info", "").put("text", ""),
                message(6, "info", "update")));
        // size counts every posted notification, here one.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void downloadActionEnqueuesTheFileAndCompletionIsToasted() throws Exception {
        BinuNotification.showNotifications(app, messages(message(7, "info", "update").put("actionBody", "https://example.org/connect.apk")));
        // Sending the content intent triggers the download broadcast; idling the main looper runs
        // its receiver before the toast is checked.
        shadowOf(manager).getNotification(7).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://example.org/connect.apk"), shadowOf(request).getUri());
        // The file lands in the Downloads directory under the URL's last path segment,
        // connect.apk.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/connect.apk"));
        for (int status : new int[] {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED}) {
            shadowOf(request).setStatus(status);
            // Download id 0 matches the request read above; each status gives its own toast.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(status == DownloadManager.STATUS_SUCCESSFUL ? "Download completed successfully" : "Download completed unsuccessfully",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void startCreatesTheDefaultChannelThatNotificationsUse() throws Exception {
        List<NotificationChannel> channels = shadowOf(manager).getNotificationChannels();
        // The channel already exists when the test begins, created when the application starts.
        assertEquals(1, channels.size());
        assertEquals("app_Default", channels.get(0).getId());
        BinuNotification.showNotifications(app, messages(message(1, "info", "")));
        assertEquals("app_Default", shadowOf(manager).getNotification(1).getChannelId());
    }

    private long pollingInterval() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pollNotifications").get();
        // Exactly one work is expected under pollNotifications; its repeat interval is returned.
        assertEquals(1, work.size());
        return work.get(0).getPeriodicityInfo().getRepeatIntervalMillis();
    }

    /**
     * A valid config with no id or included applications; only the polling interval varies.
     */
    private static JSONObject config(int pollingMins) throws Exception {
        return new JSONObject()
                .put("interface", new JSONObject().put("address", "10.8.0.2/32").put("dnsServers", "1.1.1.1"))
                .put("peer", new JSONObject().put("endPoint", "vpn.example:51820").put("allowedIPs", "0.0.0.0/0")
                        .put("publicKey", new KeyPair().getPublicKey().toBase64()))
                .put("notificationPollingIntervalMins", pollingMins);
    }

    /**
     * The id is sent as a string; title and text carry HTML tags, and type or action may be empty
     * to test validation.
     */
    private static JSONObject message(int id, String type, String action) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("type", type).put("action", action)
                .put("title", "<b>Title " + id + "</b>").put("text", "Text " + id + " <i>here</i>");
    }

    /**
     * Wraps the messages in an object under the key messages.
     */
    private static JSONObject messages(JSONObject... list) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject message : list) {
            array.put(message);
        }
        return new JSONObject().put("messages", array);
    }

    private Bitmap largeIcon(Notification notification) {
        // The cast assumes the large icon loads as a BitmapDrawable.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
    }

    private Bitmap render(int res) {
        Drawable drawable = app.getDrawable(res);
        // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap so sameAs can compare
        // it with a notification's large icon.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
