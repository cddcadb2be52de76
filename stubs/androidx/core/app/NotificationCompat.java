// Stand-in for androidx's NotificationCompat: its Builder hands every setting on to android.app.Notification.Builder for the given channel.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public final class NotificationCompat {
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_MIN = -2;

    private NotificationCompat() {}

    public static class DecoratedCustomViewStyle {
    }

    @SuppressWarnings("deprecation")
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Needs API 26 or higher, since the platform builder's channel constructor is called
            // directly; NotificationCompat's builder also works on older releases.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setColor(int argb) { builder.setColor(argb); return this; }

        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public Builder setCategory(String category) { builder.setCategory(category); return this; }

        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder setStyle(DecoratedCustomViewStyle style) {
            builder.setStyle(style == null ? null : new Notification.DecoratedCustomViewStyle());
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) { builder.setCustomContentView(views); return this; }

        public Builder setCustomBigContentView(RemoteViews views) { builder.setCustomBigContentView(views); return this; }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setNumber(int number) { builder.setNumber(number); return this; }

        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }

        public Notification build() { return builder.build(); }
    }
}
