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
            builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon */
        public Builder w(int icon) { builder.setSmallIcon(icon); return this; }

        /** setColor */
        public Builder h(int argb) { builder.setColor(argb); return this; }

        /** setAutoCancel */
        public Builder e(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        /** setCategory */
        public Builder f(String category) { builder.setCategory(category); return this; }

        /** setPriority */
        public Builder u(int priority) { builder.setPriority(priority); return this; }

        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

        /** setContentIntent */
        public Builder i(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder setStyle(DecoratedCustomViewStyle style) {
            builder.setStyle(style == null ? null : new Notification.DecoratedCustomViewStyle());
            return this;
        }

        /** setCustomContentView */
        public Builder m(RemoteViews views) { builder.setCustomContentView(views); return this; }

        /** setCustomBigContentView */
        public Builder l(RemoteViews views) { builder.setCustomBigContentView(views); return this; }

        /** setContentTitle */
        public Builder k(CharSequence title) { builder.setContentTitle(title); return this; }

        /** setContentText */
        public Builder j(CharSequence text) { builder.setContentText(text); return this; }

        /** setNumber */
        public Builder t(int number) { builder.setNumber(number); return this; }

        /** setVibrate */
        public Builder A(long[] pattern) { builder.setVibrate(pattern); return this; }

        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }

        /** build */
        public Notification b() { return builder.build(); }
    }
}
