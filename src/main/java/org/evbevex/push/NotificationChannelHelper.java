/*
 * Maps numeric push message types to notification categories and icons, parses the dash-separated
 * type string that carries them, and manages the notification channel. The channel calls do
 * nothing or return false below Android O, or when the context or NotificationManager is missing.
 * spFirebaseMessagingService uses the static helpers to build a notification and uses
 * areNotificationsEnabled to decide whether to post it.
 */
package org.evbevex.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.evbevex.web.R;

public class NotificationChannelHelper {
    private final Context appContext;
    private NotificationManager notificationManager;

    public NotificationChannelHelper(Context mainContext) {
        appContext = mainContext.getApplicationContext();
        notificationManager = mainContext.getSystemService(NotificationManager.class);
    }

    /**
     * Types 1, 2 and 20 give reminder, 3 and 4 give event, 16 and 17 give promo, and 999 gives
     * status. Anything else, such as 5 or 99999, gives msg. A null argument fails when unboxed.
     */
    public static String getNotificationCategory(Integer nType) {
        if ((nType==1) || (nType==2) || (nType==20)) {
            return "reminder";
        } else if ((nType==3) || (nType==4)) {
            return "event";
        } else if ((nType==16) || (nType==17)) {
            return "promo";
        } else if (nType==999) {
            return "status";
        }
        return "msg";
    }

    /**
     * Types not listed, such as 5, 15 and the 999 used for unparsable tokens, fall through to the
     * info icon; 6 and 7 share the carpool icon.
     */
    static Integer getIconForType(Integer nType) {
        Integer nIcon;
        switch (nType) {
            case 1:
                nIcon = R.drawable.ic_push_notification_yes_no;
                break;
            case 2:
                nIcon = R.drawable.ic_push_notification_event;
                break;
            case 3:
                nIcon = R.drawable.ic_push_event_cancelled;
                break;
            case 4:
                nIcon = R.drawable.ic_push_event_new;
                break;
            case 6:
            case 7:
                nIcon = R.drawable.ic_push_carpool;
                break;
            case 8:
                nIcon = R.drawable.ic_push_lineup;
                break;
            case 9:
                nIcon = R.drawable.ic_push_new_user;
                break;
            case 10:
                nIcon = R.drawable.ic_push_chat;
                break;
            case 11:
                nIcon = R.drawable.ic_push_punishment;
                break;
            case 12:
                nIcon = R.drawable.ic_push_voting;
                break;
            case 13:
                nIcon = R.drawable.ic_push_event_no;
                break;
            case 14:
                nIcon = R.drawable.ic_push_event_yes;
                break;
            default:
                nIcon = R.drawable.ic_push_info;
        }
        return nIcon;
    }

    /**
     * Only reports whether the system already has a channel with this ID; creating one is left to
     * createChannel.
     */
    private boolean channelExists(String cChannelID) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || (appContext==null) || (notificationManager==null)) {
            // The concept of a notification channel is not supported prior to Android O,
            // also the corresponding SDK/Manager Calls are not available on these devices,
            // e.g. getNotificationChannel()
            return false;
        }
        if (notificationManager.getNotificationChannel(cChannelID) != null) {
            return true;
        }
        return false;
    }

    /**
     * Splits on '-' and reads at most 100 tokens, and a token that is not an int becomes 999. For
     * example "12-345" gives [12, 345], "x-7" gives [999, 7] and an empty string gives an empty
     * list. Repeated dashes yield no empty tokens, because StringTokenizer skips consecutive
     * delimiters.
     */
    static ArrayList<Integer> parseTypeList(String cTypeString) {
        StringTokenizer tokenizer = new StringTokenizer(cTypeString, "-");
        ArrayList<Integer> list = new ArrayList<Integer>();

        for (int i=0; tokenizer.hasMoreTokens() && (i<100); i++) {
            try {
                list.add(Integer.parseInt(tokenizer.nextToken()));
            } catch (Exception e) {
                list.add(999);
            }
        }
        return list;
    }

    /**
     * Returns true only when the channel exists and notifications are enabled for the app as a
     * whole; the channel's own setting is not checked here.
     */
    public boolean areNotificationsEnabled(String cChannelID) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (appContext!=null) && (notificationManager!=null) && (channelExists(cChannelID))) {
            if (notificationManager.areNotificationsEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The channel ID string also serves as the channel name.
     */
    public void createDefaultChannel() {
        createChannel(appContext.getString(R.string.default_notification_channel_id),
                appContext.getString(R.string.default_notification_channel_id),
                appContext.getString(R.string.default_notification_channel_description),
                NotificationManager.IMPORTANCE_DEFAULT,
                true
        );

    }

    public void createChannel(String cChannelID, String cChannelName, String cChannelDescription, int nChannelImportance, boolean bChannelShowBadge) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //  The concept of a notification channel is not supported prior to Android O,
            //  also the corresponding SDK/Manager Calls are not available on these devices,
            //  e.g. getNotificationChannel()
            return;
        } else if ((appContext==null) || (notificationManager==null)) {
            return;
        }

        // Only a missing channel is created, so calling again with a different name, importance or
        // badge setting leaves an existing channel unchanged.
        if (notificationManager.getNotificationChannel(cChannelID) == null) {
            NotificationChannel channel = new NotificationChannel(cChannelID, cChannelName, nChannelImportance);
            channel.setShowBadge(bChannelShowBadge);

            channel.setDescription(cChannelDescription);
            notificationManager.createNotificationChannel(channel);
        }

    }
}
