// Stand-in for Firebase Messaging's message: read from the message intent's extras (data extras, and the gcm.n.* notification payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The notification payload: gcm.n.title, gcm.n.body and the link gcm.n.link_android (or gcm.n.link). */
    public static class Notification {
        /**
         * Title and link have no getters here, unlike the real getTitle and getLink.
         */
        final String title;
        final String body;
        final String link;

        Notification(Bundle extras) {
            title = extras.getString("gcm.n.title");
            body = extras.getString("gcm.n.body");
            String android = extras.getString("gcm.n.link_android");
            link = android != null ? android : extras.getString("gcm.n.link");
        }

        public String getBody() {
            return body;
        }
    }

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    /** The plain data extras: every extra but the google.* and gcm.* ones and the from / message_type / collapse_key fields. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) continue;
            data.put(key, String.valueOf(value));
        }
        return data;
    }

    /** Null unless the message carries a notification title or body. */
    public Notification getNotification() {
        return extras.containsKey("gcm.n.title") || extras.containsKey("gcm.n.body") ? new Notification(extras) : null;
    }
}
