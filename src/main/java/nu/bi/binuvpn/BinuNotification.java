/*
 * Fetches server-sent messages in the background and turns them into grouped system notifications,
 * some of which start file downloads. BinuVpnApplication.setConfig schedules NotificationWorker.
 * The worker posts the app id, the active workspace id and the WireGuard public key, then hands
 * the JSON reply to showNotifications. That method builds one notification for each valid entry in
 * "messages". An "update" message with an http(s) body sends a broadcast to DownloadReceiver,
 * which enqueues the file with DownloadManager, and DownloadManagerReceiver reports the result.
 * createNotificationChannel must run before posting on API 26+, because every builder uses the
 * "app_Default" channel.
 */
package nu.bi.binuvpn;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.wireguard.crypto.KeyPair;

import ee.datafree.connect.R;

import java.util.HashMap;
import java.util.Objects;

import app.ui.Workspace;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BinuNotification {
    /**
     * Built as the package name plus ACTION_DOWNLOAD. It is the action of the download broadcast,
     * which also names DownloadReceiver explicitly.
     */
    public static final String downloadAction = String.format("%s.%s", "ee.datafree.connect", "ACTION_DOWNLOAD");

/**
 * Reports how a DownloadManager download ended. It reads DownloadManager's download-id extra,
 * where -1 means the extra is absent and the intent is ignored. It then looks up that one row and
 * shows a toast. Any status other than successful, including failed or still running, is shown as
 * "unsuccessfully".
 */
public static class DownloadManagerReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra("extra_download_id", -1);
        if (downloadId != -1) {
            Log.d("BinuNotification", String.format("[DownloadManagerReceiver] onReceive: action=%s intent=%s", intent.getAction(), intent.toString()));
            DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                Toast.makeText(context, HtmlCompat.fromHtml("Download completed <b>" + (cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_SUCCESSFUL ? "successfully" : "unsuccessfully") + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_SHORT).show();
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }
}

/**
 * Receives the broadcast from an "update" notification whose data is an http(s) URL, and hands the
 * file to DownloadManager.
 */
public static class DownloadReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // The file name is guessed from the URL. For example, ".../files/app.apk" yields
        // "app.apk".
        String fileName = URLUtil.guessFileName(data.toString(), "attachment", null);
        Log.d("BinuNotification", String.format("[DownloadReceiver] onReceive: target=%s; filename=%s", data, fileName));
        // The file is saved under the public Downloads folder. The system notification stays
        // visible after completion, and the completion broadcast carries the download id that
        // DownloadManagerReceiver reads.
        DownloadManager.Request request = new DownloadManager.Request(data).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        ((DownloadManager) context.getSystemService("download")).enqueue(request);
        Toast.makeText(context, "Download started", Toast.LENGTH_SHORT).show();
    }
}

public static class NotificationWorker extends Worker {
    public NotificationWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Log.d("BinuNotification", "NotificationWorker: params" + workerParameters.getId());
    }

    @Override // androidx.work.Worker
    public final ListenableWorker.Result doWork() {
        Log.d("BinuNotification", "doWork: " + getId());
        BinuVpnApplication app = BinuVpnApplication.instance;
        Workspace activeWorkspace = BinuVpnApplication.getActiveWorkspace();
        KeyPair keyPair = BinuVpnApplication.instance.keyPair;
        // With no key pair or no workspace yet, nothing is requested and nothing is shown. The run
        // still reports success.
        if (keyPair != null && activeWorkspace != null) {
            String publicKey = keyPair.getPublicKey().toBase64();
            Log.d("BinuNotification", "doWork: getting notification for workspace id=" + activeWorkspace.id);
            int workspaceId = activeWorkspace.id;
            JSONObject result = null;
            JSONObject payload = new JSONObject();
            // put only fails on invalid values. A failure is logged, and whatever fields were
            // added are still sent.
            try {
                payload.put("appId", BinuVpnApplication.instance.appId);
                payload.put("workspaceId", workspaceId);
                payload.put("publicKey", publicKey);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String payloadString = payload.toString();
            Log.d("BinuRequest", "getNotification: payload=" + payloadString);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(BinuRequest.apiUrl(BinuRequest.Endpoint.NOTIFICATION.path));
            requestBuilder.method("POST", RequestBody.create(payloadString, BinuRequest.JSON_MEDIA_TYPE));
            Request request = requestBuilder.build();
            OkHttpClient httpClient = BinuVpnApplication.instance.httpClient;
            Objects.requireNonNull(httpClient);
            Call call = httpClient.newCall(request);
            // Network, HTTP-body and JSON parse errors all land in the outer catch, which leaves
            // result as null.
            try {
                Response response = call.execute();
                try {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        String body = responseBody != null ? responseBody.string() : "";
                        Log.d("BinuRequest", String.format("getNotification: response [%s]", body));
                        result = new JSONObject(body);
                    } else {
                        Log.e("BinuRequest", String.format("getNotification: request error [%d %s]", response.code(), response.message()));
                    }
                    response.close();
                } catch (Throwable th) {
                    try {
                        response.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Every failure collapses to an empty object, so showNotifications logs "no
            // notification" and returns without posting.
            if (result == null) {
                result = new JSONObject();
            }
            BinuNotification.showNotifications(app, result);
        }
        // Success is returned even after a failed request, so WorkManager does not retry with
        // backoff. The next period simply polls again.
        return ListenableWorker.Result.success();
    }
}

    @SuppressLint("LaunchActivityFromNotification")
    public static void showNotifications(Context context, JSONObject json) {
        // All notifications share this group key, so the system can bundle them under the summary
        // posted below.
        String group = context.getPackageName() + ".NOTIFICATION";
        JSONArray messages = json.optJSONArray("messages");
        if (messages == null || messages.length() < 1) {
            Log.d("BinuNotification", "showNotification: no notification to show");
            return;
        }
        // Keyed by message id, so a repeated id in one reply keeps only the last entry.
        HashMap<Integer, Notification> notifications = new HashMap<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                Log.w("BinuNotification", "showNotification: invalid notification @" + i);
            } else {
                // The id arrives as a string. A missing id defaults to "-1", which the check below
                // treats as invalid.
                int id = Integer.parseInt(message.optString("id", "-1"));
                // Lower-cased so that "Warning" and "WARNING" both select the warning icon.
                String type = message.optString("type").toLowerCase();
                String title = message.optString("title");
                String text = message.optString("text");
                String action = message.optString("action");
                // Entries without an id, type, title or text are logged and skipped. The remaining
                // entries still post.
                if (id == -1 || type.isEmpty() || title.isEmpty() || text.isEmpty()) {
                    Log.w("BinuNotification", "showNotification: missing mandatory attributes" + String.format("\n%s", message));
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "app_Default");
                    builder.setColor(ContextCompat.getColor(context, R.color.accentColor));
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    // Title and text may carry HTML markup. The same text is also set as big text,
                    // so it can expand past one line.
                    builder.setContentTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    builder.setContentText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    builder.setStyle(bigTextStyle);
                    builder.setSmallIcon(R.drawable.ic_connect_icon);
                    int iconRes = R.drawable.ic_baseline_info_24;
                    if (type.equals("warning")) {
                        iconRes = R.drawable.ic_baseline_warning_24;
                    }
                    Drawable drawable = ContextCompat.getDrawable(context, iconRes);
                    Bitmap bitmap;
                    // A non-bitmap drawable, such as a vector icon, is rasterised into a new ARGB
                    // bitmap at its intrinsic size.
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                    // Older platforms need the large icon scaled down to the compat maximum size
                    if (bitmap != null && Build.VERSION.SDK_INT < 27) {
                        Resources resources = context.getResources();
                        int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                        int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                            // The scale keeps the aspect ratio by taking the smaller ratio. For
                            // example, a 512x256 bitmap with a 128x128 limit gives min(0.25, 0.5)
                            // = 0.25, so the result is 128x64. max(1, ...) avoids dividing by
                            // zero.
                            double min = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()), (double) maxHeight / Math.max(1, bitmap.getHeight()));
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * min), (int) Math.ceil(bitmap.getHeight() * min), true);
                        }
                    }
                    builder.setLargeIcon(bitmap);
                    builder.setGroup(group);
                    // Unknown actions, and "update" bodies whose scheme is neither market nor
                    // http(s), still post the notification, but it has no tap intent.
                    if (!action.isEmpty()) {
                        int sdkInt = Build.VERSION.SDK_INT;
                        // The immutable flag exists only from API 23, so older versions pass no
                        // flag.
                        int flags = sdkInt >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
                        if (action.equals("update")) {
                            String actionBody = message.optString("actionBody");
                            // continue drops this message entirely, not just its action.
                            if (actionBody.isEmpty()) {
                                Log.d("BinuNotification", "showNotification: no action body for 'update' - ignored");
                                continue;
                            }
                            Uri uri = Uri.parse(actionBody);
                            String scheme = uri.getScheme();
                            if (scheme.equals("market")) {
                                Intent data = new Intent("android.intent.action.VIEW").setData(uri);
                                // These flags are needed to start an activity from a non-activity
                                // context, and they clear any existing task first.
                                data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                builder.setContentIntent(PendingIntent.getActivity(context, 11000, data, flags));
                                builder.setAutoCancel(true);
                            } else if (scheme.matches("http[s]*")) {
                                // Below API 23 permissions are granted at install, and from API 29
                                // the check is bypassed. Only on API 23 to 28 must the storage
                                // permission be held, or the message is dropped.
                                if (sdkInt < 23 || sdkInt >= 29 || context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                                    Log.d("BinuNotification", String.format("showNotification: action=[%s] target=[%s]", downloadAction, uri));
                                    // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent
                                    // take this intent's extras.
                                    builder.setContentIntent(PendingIntent.getBroadcast(context, 11001, new Intent(downloadAction, uri, context, DownloadReceiver.class), flags | PendingIntent.FLAG_UPDATE_CURRENT));
                                    builder.setAutoCancel(true);
                                } else {
                                    Log.w("BinuNotification", "showNotification: skipping because of no permission to store downloaded apk");
                                    continue;
                                }
                            }
                        } else if (action.equals("app")) {
                            // Tapping opens MainActivity in a fresh task.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
                            builder.setAutoCancel(true);
                        }
                    }
                    notifications.put(id, builder.build());
                }
            }
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A group summary is posted only when at least two notifications were built. It uses
        // notification id 0, and its number shows the count.
        if (notifications.size() > 1) {
            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, "app_Default");
            summaryBuilder.setColor(ContextCompat.getColor(context, R.color.accentColor));
            summaryBuilder.setSmallIcon(R.drawable.ic_connect_icon);
            summaryBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            summaryBuilder.setGroup(group);
            summaryBuilder.setGroupSummary(true);
            summaryBuilder.setNumber(notifications.size());
            notificationManager.notify(0, summaryBuilder.build());
        }
        // Notifications post in HashMap key order, not in the order of the messages array.
        for (int notificationId : notifications.keySet()) {
            Log.d("BinuNotification", "showNotification: saving notification #" + notificationId);
            Notification notification = notifications.get(notificationId);
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Must run before any notification posts on API 26+. Older versions have no channels, so the
     * method returns at once.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationChannel notificationChannel = new NotificationChannel("app_Default", "General", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Update or re-connect required, etc.");
        // Calling this again with the same id updates the name and description but keeps the
        // existing channel.
        context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
    }
}
