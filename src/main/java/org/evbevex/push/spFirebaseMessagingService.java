/*
 * Receives Firebase Cloud Messaging data messages and posts them as custom-layout notifications
 * that open MainActivity with the message's uri. onMessageReceived validates the payload, splits
 * the mid field into a type and a team ID, loads the team logo, and looks up the icon and category
 * through NotificationChannelHelper. showNotification builds the notification and, depending on
 * the remote-config badge variant, adds or clears a separate badge notification with ID 0.
 * handleIntent copies the uri extra before the base class handles the intent, and onNewToken
 * stores the token in default shared preferences.
 */
package org.evbevex.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

import org.evbevex.web.ApplicationStart;
import org.evbevex.web.MainActivity;
import org.evbevex.web.R;

import app.consent.TeamLogoLoader;

public class spFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Posts under ID nID, so a later message with the same ID replaces the earlier notification.
     */
    private void showNotification(
            String cTitle, String cMessage, int nID, String cNotificationUri, String cChannelID, Bitmap icon, Integer nIcon, Integer badge, String cCategory) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intentUrl", cNotificationUri);
        // PendingIntents are matched by action among other things. The timestamp action keeps each
        // notification's PendingIntent separate, so FLAG_UPDATE_CURRENT does not rewrite the link
        // of one already shown.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Assumes the application object is ApplicationStart; the variant is 0 when remote config
        // has no value.
        double notificationBadgeVariant = ((ApplicationStart) getApplicationContext()).getFirebaseRemoteConfigWrapper().getNotificationBadgeVariant();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        RemoteViews smallLayout = new RemoteViews(getPackageName(), R.layout.notification_small);
        smallLayout.setTextViewText(R.id.notification_title, cTitle);
        smallLayout.setTextViewText(R.id.notification_body, cMessage);
        smallLayout.setImageViewBitmap(R.id.notification_image, icon);
        smallLayout.setImageViewResource(R.id.notification_cat_icon, nIcon);

        RemoteViews bigLayout = new RemoteViews(getPackageName(), R.layout.notification_large);
        bigLayout.setTextViewText(R.id.notification_title, cTitle);
        bigLayout.setTextViewText(R.id.notification_body, cMessage);
        bigLayout.setImageViewBitmap(R.id.notification_image, icon);
        bigLayout.setImageViewResource(R.id.notification_cat_icon, nIcon);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, cChannelID)
                        .setSmallIcon(R.drawable.icon_push)
                        .setColor(getColor(R.color.colorPrimary))
                        .setAutoCancel(true)
                        .setCategory(cCategory)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(smallLayout)
                        .setCustomBigContentView(bigLayout)
        ;

        // With badge variant 1 and no badge, the standard title and text are set alongside the
        // custom views.
        if ((badge == 0) && (notificationBadgeVariant == 1)) {
            notificationBuilder.setContentTitle(cTitle).setContentText(cMessage);
        }

        notificationManager.notify(nID, notificationBuilder.build());
        // Every post removes any earlier badge notification (ID 0). Under variant 2 only the
        // newest count then remains; under other variants, or with a zero badge, none is left.
        notificationManager.cancel(0);

        // badge variant 2: a separate silent notification with id 0 carries the badge count
        if ((badge > 0) && (notificationBadgeVariant == 2)) {
            // Has no sound, no vibration, no lights and minimum priority, so it adds a count
            // without alerting the user.
            NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder(this, cChannelID);
            notificationBuilder2.setContentTitle(getString(R.string.notification_badge_title));
            notificationBuilder2.setSmallIcon(R.drawable.icon_push);
            notificationBuilder2.setNumber(badge);
            notificationBuilder2.setAutoCancel(true);
            notificationBuilder2.setCategory("status");
            notificationBuilder2.setPriority(NotificationCompat.PRIORITY_MIN);
            notificationBuilder2.setSound(null);
            notificationBuilder2.setVibrate(null);
            notificationBuilder2.setLights(0, 0, 0);

            notificationManager.notify(0, notificationBuilder2.build());
        }
    }

    @Override
    public void handleIntent(Intent zIntent) {
        // pass the "uri" extra on as the notification link
        if ((zIntent != null) && (zIntent.getExtras() != null)) {
            // The base class reads the extras after this, so the link must be set before
            // super.handleIntent.
            String cMessage = zIntent.getExtras().getString("uri");
            if (cMessage != null) {
                zIntent.putExtra("gcm.n.link_android",cMessage);
            }
        }
        super.handleIntent(zIntent);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            String cMessageBody = data.getOrDefault("message",null);
            String cTitle = data.getOrDefault("title",null);
            String cNotificationUri = data.getOrDefault("uri",null);
            String cMessageType = data.getOrDefault("mid","1");
            String cNotificationBadge = data.getOrDefault("badge",null);

            // A data message needs message, title and uri. Without all three, only a message that
            // carries a uri and a notification payload is handed to the base class; anything else
            // shows nothing.
            if ((cMessageBody != null) && (cTitle != null) && (cNotificationUri != null)) {
                Bitmap logoBitmap = null;
                int notificationID;
                int nBadge = 0;
                // A missing or non-numeric badge counts as 0.
                if (cNotificationBadge!=null) {
                    try {
                        nBadge = Integer.parseInt(cNotificationBadge);
                    }
                    catch (NumberFormatException e) {
                        nBadge = 0;
                    }
                }

                ArrayList<Integer> typeList = NotificationChannelHelper.parseTypeList(cMessageType);
                Integer nType = 99999;
                Integer nTeamID;
                // Type and team come only from a mid with two or more parts. For example, "12-345"
                // gives type 12 and loads the logo of team 345. A single part, including the
                // default "1", leaves type 99999: the info icon, the msg category and no logo.
                if (typeList.size()>=2) {
                    nType = typeList.get(0);
                    nTeamID = typeList.get(1);
                    TeamLogoLoader logoLoader = new TeamLogoLoader(getApplicationContext());
                    logoLoader.teamId = nTeamID;
                    logoBitmap = logoLoader.loadLogo();
                }

                Integer nIcon = NotificationChannelHelper.getIconForType(nType);
                String cCategory = NotificationChannelHelper.getNotificationCategory(nType);

                // The ID comes from the whole mid string, so two messages with the same mid share
                // one notification slot.
                notificationID = cMessageType.hashCode();
                String cChannelID = getString(R.string.default_notification_channel_id);
                NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(this);
                // The channel is not created here; if it is absent, the message is not shown.
                if (notificationChannelHelper.areNotificationsEnabled(cChannelID)) {
                    showNotification(cTitle, cMessageBody, notificationID, cNotificationUri, cChannelID, logoBitmap, nIcon, nBadge, cCategory);
                }
            } else if ((cNotificationUri != null) && (remoteMessage.getNotification() != null)) {
                super.onMessageReceived(remoteMessage);
            }
        }

    }

    @Override
    public void onNewToken(String cNewToken) {
        super.onNewToken(cNewToken);
        // Each value is written through its own editor with apply(), so the writes are separate
        // and asynchronous. On an exception the token is cleared and sentTokenToServer is set to
        // false.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            sp.edit().putString("gcmToken", cNewToken).apply();
            sp.edit().putBoolean("isFcmToken", true).apply();
            sp.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sp.edit().putString("gcmToken", "").apply();
            sp.edit().putBoolean("sentTokenToServer", false).apply();
        }


    }

}
