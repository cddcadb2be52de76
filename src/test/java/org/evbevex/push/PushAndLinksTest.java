/*
 * Covers the app's push and link entry points. A messaging service, started with
 * FirebaseMessagingService intents, builds notifications or stores a new token, and the Main
 * activity forwards incoming links. Notifications are read back from the shadow
 * NotificationManager, where their ids come from the message's mid hash code. Tap intents are
 * taken from their PendingIntents and given to a started MainActivity to check which URL it loads.
 * Remote config values published in a test reach the service directly, and portal registration is
 * checked against a local PortalServer. setUp resets the state shared through AppHarness.
 */
package org.evbevex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import app.consent.ImageCache;
import org.evbevex.link.Main;
import org.evbevex.web.AppHarness;
import org.evbevex.web.MainActivity;
import org.evbevex.web.PortalServer;
import org.evbevex.web.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndLinksTest {
    private static final String URI = "https://www.teamportal.example/chat/12";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the application-wide NotificationManager, so notifications the service posts are
     * visible here.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    /** As the messaging service would: starts the app's service with the intent. */
    private static void deliver(Intent intent) {
        // create then startCommand(0, 1) runs the service's start path once per call, with flags 0
        // and start id 1.
        Robolectric.buildService(spFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String... extras) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        // Extras come as key/value pairs; an odd count would index past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    private static Intent data(String mid, String badge) {
        // Every data message carries the same text and URI; only mid and badge vary.
        return message("message", "Training moved", "title", "Team news", "uri", URI, "mid", mid, "badge", badge);
    }

    private static String lastLoaded(MainActivity activity) {
        return shadowOf(AppHarness.webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void dataMessageShowsCustomNotificationWithTeamLogoAndOpensItsUri() {
        // The app must be started first, because a message delivered before any start shows
        // nothing (see messagesWithoutChannelOrTitleStayUnshown).
        AppHarness.start();
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // The logo is cached under 4711.png, matching the part of the mid after the dash, and is
        // expected below as the notification image.
        new ImageCache(app).saveBitmap("4711.png", logo);

        deliver(data("10-4711", "0"));

        // The notification id is the mid's String hashCode, so a later message with the same mid
        // replaces this notification.
        Notification n = notifications.getNotification("10-4711".hashCode());
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("msg", n.category);
        assertEquals(R.drawable.icon_push, n.getSmallIcon().getResId());
        // With custom views the title is not set in the extras; the title and body live in the
        // small layout instead.
        assertNull(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(R.layout.notification_large, n.bigContentView.getLayoutId());
        // The RemoteViews are inflated into a throwaway parent so their text and images can be
        // read.
        View small = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(R.layout.notification_small, n.contentView.getLayoutId());
        assertEquals("Team news", ((TextView) small.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Training moved", ((TextView) small.findViewById(R.id.notification_body)).getText().toString());
        ImageView cat = small.findViewById(R.id.notification_cat_icon);
        assertEquals(R.drawable.ic_push_chat, shadowOf(cat.getDrawable()).getCreatedFromResId());
        Bitmap shown = ((BitmapDrawable) ((ImageView) small.findViewById(R.id.notification_image)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(1, 1));

        // A tap opens MainActivity directly with the URI in the intentUrl extra, and starting with
        // that intent loads the URI in the WebView.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(URI, tap.getStringExtra("intentUrl"));
        assertEquals(URI, lastLoaded(AppHarness.start(tap)));
    }

    @Test
    public void badgeVariantsAddTitleOrPostTheBadgeNotification() {
        AppHarness.start();
        // With variant 1, the badge-0 message also gets the standard title. The badge-2 message
        // gets no title, and no badge notification (id 0) is posted.
        FirebaseRemoteConfig.publish(Map.of("notification_badge_variant", "1"));
        deliver(data("10-4711", "0"));
        assertEquals("Team news", notifications.getNotification("10-4711".hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        deliver(data("9-1", "2"));
        assertNull(notifications.getNotification("9-1".hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNull(notifications.getNotification(0));

        FirebaseRemoteConfig.publish(Map.of("notification_badge_variant", "2"));
        // Variant 2 posts a separate notification with id 0 that carries the badge as its number
        // and a title from resources.
        deliver(data("10-4711", "3"));
        Notification badge = notifications.getNotification(0);
        assertEquals(3, badge.number);
        assertEquals("status", badge.category);
        assertEquals(app.getString(R.string.notification_badge_title), badge.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // any later message takes the old badge notification away
        deliver(data("8-1", "0"));
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void messagesWithoutChannelOrTitleStayUnshown() {
        // The app has not been started yet, so the message is dropped and nothing is posted.
        deliver(data("10-4711", "0"));
        assertEquals(0, notifications.size());

        AppHarness.start();
        // After start, a data message that lacks the title extra is not shown either.
        deliver(message("message", "Training moved", "uri", URI, "mid", "10-4711"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationOnlyMessageGetsItsUriAsTapLink() {
        // The gcm.n.* keys make this a notification message; only uri is a plain data extra.
        deliver(message("uri", URI, "gcm.n.title", "Team news", "gcm.n.body", "Training moved"));

        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Team news", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Unlike data messages, the tap here is a VIEW intent on the URI. It resolves to the Main
        // link forwarder rather than to MainActivity.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(URI, tap.getDataString());
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void newTokenIsStoredAndRegisteredWithThePortal() throws Exception {
        // On a new-token intent, the service stores the token and sets both preference flags.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-1");
        deliver(intent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("tok-1", prefs.getString("gcmToken", null));
        assertTrue(prefs.getBoolean("isFcmToken", false));
        assertTrue(prefs.getBoolean("sentTokenToServer", false));

        // try-with-resources closes the server. Its response is set before the registration call,
        // so the POST finds it.
        try (PortalServer server = new PortalServer()) {
            server.respond("/app/register-gcm", "ok");
            AppHarness.bridge(AppHarness.start()).registerDevice("acc-9");
            PortalServer.Request request = server.await("/app/register-gcm");
            assertEquals("POST", request.method);
            // The request text is passed as the failure message, so a mismatch shows the whole
            // body.
            assertTrue(request.text(), request.text().contains("token=tok-1"));
            assertTrue(request.text(), request.text().contains("accountId=acc-9"));
        }
    }

    @Test
    public void incomingLinkIsForwardedToMainActivityWhichLoadsIt() {
        String link = "https://www.teamportal.example/team/7";
        // Browsable VIEW links for this host must resolve to Main.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // setup() runs Main through create, start and resume; in that time it forwards the link
        // and finishes itself.
        Main forwarder = Robolectric.buildActivity(Main.class, view).setup().get();
        Intent forwarded = shadowOf(forwarder).getNextStartedActivity();
        assertTrue(forwarder.isFinishing());
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(link, forwarded.getStringExtra("intentUrl"));
        // The forwarded intent carries the link in intentUrl, and MainActivity loads it.
        assertEquals(link, lastLoaded(AppHarness.start(forwarded)));
    }
}
