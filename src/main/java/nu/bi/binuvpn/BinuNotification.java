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

import androidx.activity.f_2;
import androidx.fragment.app.v_2;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ee.datafree.connect.R;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import app.ui.Workspace;

import org.json.JSONArray;
import org.json.JSONObject;

import p5.b0_2;
import p5.x_2;
import p5.z_2;

import t5.e_2;

import z.l_2;
import z.m_2;
import z.q_2;

public final class BinuNotification {
    public static final String downloadAction = String.format("%s.%s", "ee.datafree.connect", "ACTION_DOWNLOAD");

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
                Toast.makeText(context, i0.b_2.a("Download completed <b>" + (cursor.getInt(cursor.getColumnIndex("status")) == 8 ? "successfully" : "unsuccessfully") + "</b>"), 0).show();
            }
        }
    }
}

public static class DownloadReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String fileName = URLUtil.guessFileName(data.toString(), "attachment", null);
        Log.d("BinuNotification", String.format("[DownloadReceiver] onReceive: target=%s; filename=%s", data, fileName));
        DownloadManager.Request request = new DownloadManager.Request(data).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName).setNotificationVisibility(1);
        request.allowScanningByMediaScanner();
        ((DownloadManager) context.getSystemService("download")).enqueue(request);
        Toast.makeText(context, "Download started", 0).show();
    }
}

public static class NotificationWorker extends Worker {
    public NotificationWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Log.d("BinuNotification", f_2.g("NotificationWorker: params").append(workerParameters.a).toString());
    }

    @Override // androidx.work.Worker
    public final ListenableWorker.Result doWork() {
        Log.d("BinuNotification", f_2.g("doWork: ").append(d.a).toString());
        BinuVpnApplication app = BinuVpnApplication.instance;
        Workspace activeWorkspace = BinuVpnApplication.getActiveWorkspace();
        l4.d keyPair = BinuVpnApplication.instance.keyPair;
        if (keyPair != null && activeWorkspace != null) {
            String publicKey = keyPair.b.e();
            Log.d("BinuNotification", f_2.g("doWork: getting notification for workspace id=").append(activeWorkspace.id).toString());
            int workspaceId = activeWorkspace.id;
            JSONObject result = null;
            JSONObject payload = new JSONObject();
            try {
                payload.put("appId", BinuVpnApplication.instance.appId);
                payload.put("workspaceId", workspaceId);
                payload.put("publicKey", publicKey);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String payloadString = payload.toString();
            Log.d("BinuRequest", "getNotification: payload=" + payloadString);
            x_2.a_2 requestBuilder = new x_2.a_2();
            requestBuilder.d(BinuRequest.Endpoint.NOTIFICATION.path);
            requestBuilder.c("POST", v_2.k(payloadString, BinuRequest.JSON_MEDIA_TYPE));
            x_2 request = requestBuilder.a();
            p5.v_2 httpClient = BinuVpnApplication.instance.httpClient;
            Objects.requireNonNull(httpClient);
            e_2 call = new e_2(httpClient, request, false);
            try {
                z_2 response = call.e();
                try {
                    if (response.f()) {
                        b0_2 responseBody = response.j;
                        String body = responseBody != null ? responseBody.g() : "";
                        Log.d("BinuRequest", String.format("getNotification: response [%s]", body));
                        result = new JSONObject(body);
                    } else {
                        Log.e("BinuRequest", String.format("getNotification: request error [%d %s]", Integer.valueOf(response.g), response.f));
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
            if (result == null) {
                result = new JSONObject();
            }
            BinuNotification.showNotifications(app, result);
        }
        return new ListenableWorker.Result.c_2();
    }
}

    @SuppressLint("LaunchActivityFromNotification")
    public static void showNotifications(Context context, JSONObject json) {
        String group = context.getPackageName() + ".NOTIFICATION";
        JSONArray messages = json.optJSONArray("messages");
        if (messages == null || messages.length() < 1) {
            Log.d("BinuNotification", "showNotification: no notification to show");
            return;
        }
        HashMap hashMap = new HashMap();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                Log.w("BinuNotification", "showNotification: invalid notification @" + i);
            } else {
                int id = Integer.parseInt(message.optString("id", "-1"));
                String type = message.optString("type").toLowerCase();
                String title = message.optString("title");
                String text = message.optString("text");
                String action = message.optString("action");
                if (id == -1 || type.isEmpty() || title.isEmpty() || text.isEmpty()) {
                    Log.w("BinuNotification", "showNotification: missing mandatory attributes" + String.format("\n%s", message));
                } else {
                    m_2 builder = new m_2(context);
                    builder.p = a0.a_2.b(context, R.color.accentColor);
                    builder.j = 0;
                    builder.e = m_2.b(i0.b_2.a(title));
                    builder.f = m_2.b(i0.b_2.a(text));
                    l_2 bigTextStyle = new l_2();
                    bigTextStyle.b = m_2.b(i0.b_2.a(text));
                    if (builder.l != bigTextStyle) {
                        builder.l = bigTextStyle;
                        if (bigTextStyle.a != builder) {
                            bigTextStyle.a = builder;
                            builder.d(bigTextStyle);
                        }
                    }
                    builder.s.icon = R.drawable.ic_connect_icon;
                    int iconRes = R.drawable.ic_baseline_info_24;
                    if (type.equals("warning")) {
                        iconRes = R.drawable.ic_baseline_warning_24;
                    }
                    Drawable drawable = a0.a_2.b_2.b(context, iconRes);
                    Bitmap bitmap;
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
                        Resources resources = builder.a.getResources();
                        int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                        int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                            double min = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()), (double) maxHeight / Math.max(1, bitmap.getHeight()));
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * min), (int) Math.ceil(bitmap.getHeight() * min), true);
                        }
                    }
                    builder.h = bitmap;
                    builder.m = group;
                    if (!action.isEmpty()) {
                        int sdkInt = Build.VERSION.SDK_INT;
                        int flags = sdkInt >= 23 ? 67108864 : 0;
                        if (action.equals("update")) {
                            String actionBody = message.optString("actionBody");
                            if (actionBody.isEmpty()) {
                                Log.d("BinuNotification", "showNotification: no action body for 'update' - ignored");
                                return;
                            }
                            Uri uri = Uri.parse(actionBody);
                            String scheme = uri.getScheme();
                            if (scheme.equals("market")) {
                                Intent data = new Intent("android.intent.action.VIEW").setData(uri);
                                data.setFlags(268468224);
                                builder.g = PendingIntent.getActivity(context, 11000, data, 0);
                                builder.c();
                            } else if (scheme.matches("http[s]*")) {
                                if (sdkInt < 23 || sdkInt >= 29 || context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                                    Log.d("BinuNotification", String.format("showNotification: action=[%s] target=[%s]", downloadAction, uri));
                                    builder.g = PendingIntent.getBroadcast(context, 11001, new Intent(downloadAction, uri, context, DownloadReceiver.class), flags | 134217728);
                                    builder.c();
                                } else {
                                    Log.w("BinuNotification", "showNotification: skipping because of no permission to store downloaded apk");
                                    return;
                                }
                            }
                        } else if (action.equals("app")) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(268468224);
                            builder.g = PendingIntent.getActivity(context, 0, intent, flags);
                            builder.c();
                        }
                    }
                    hashMap.put(Integer.valueOf(id), builder.a());
                }
            }
        }
        q_2 notificationManager = new q_2(context);
        if (hashMap.size() > 1) {
            m_2 summaryBuilder = new m_2(context);
            summaryBuilder.p = a0.a_2.b(context, R.color.accentColor);
            summaryBuilder.s.icon = R.drawable.ic_connect_icon;
            summaryBuilder.j = 0;
            summaryBuilder.m = group;
            summaryBuilder.n = true;
            summaryBuilder.i = hashMap.size();
            notificationManager.b(0, summaryBuilder.a());
        }
        for (Integer num : (Set<Integer>) hashMap.keySet()) {
            int notificationId = num;
            Log.d("BinuNotification", "showNotification: saving notification #" + notificationId);
            Notification notification = (Notification) hashMap.get(Integer.valueOf(notificationId));
            if (notification != null) {
                notificationManager.b(notificationId, notification);
            }
        }
    }

    public static void createNotificationChannel2(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationChannel notificationChannel = new NotificationChannel("app_Default", "General", 3);
        notificationChannel.setDescription("Update or re-connect required, etc.");
        context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
    }
}
