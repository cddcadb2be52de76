// Stand-in for Firebase Messaging's service: the host starts it with a message or new-token intent; the default handling posts a notification-only message.
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";
    static final String CHANNEL_META_DATA = "com.google.firebase.messaging.default_notification_channel_id";
    static final String FALLBACK_CHANNEL = "fcm_fallback_notification_channel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            handleIntent(intent);
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Builds the message from the intent's extras and hands it to onMessageReceived. */
    public void handleIntent(Intent intent) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    /** Default handling: a message with a notification payload is posted; tapping it views its link (or opens the app). */
    public void onMessageReceived(RemoteMessage message) {
        // Posts the notification even in the foreground, while the real default onMessageReceived
        // is empty and the real SDK shows notification messages itself only while the app is in
        // the background.
        RemoteMessage.Notification payload = message.getNotification();
        if (payload == null) return;
        NotificationManager manager = getSystemService(NotificationManager.class);
        String channel = defaultChannel();
        if (channel == null) {
            channel = FALLBACK_CHANNEL;
            manager.createNotificationChannel(new NotificationChannel(channel, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = payload.link != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(payload.link)).setPackage(getPackageName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notification.Builder builder = new Notification.Builder(this, channel)
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        if (tap != null) {
            tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, tap, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify("FCM-Notification:" + SystemClock.uptimeMillis(), 0, builder.build());
    }

    /** Nothing to do by default. */
    public void onNewToken(String token) {
    }

    /** The channel the manifest names in its application meta-data, or null. */
    private String defaultChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(CHANNEL_META_DATA);
            return value instanceof Integer ? getString((Integer) value) : value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
