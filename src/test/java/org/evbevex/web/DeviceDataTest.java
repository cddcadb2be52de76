/*
 * Checks the device data the app sends to the portal server: push token registration, the address
 * book read at start and sent in answer to a query, and team logos fetched at start. Each test
 * runs a PortalServer, starts MainActivity through AppHarness with consent already accepted and a
 * fixed ANDROID_ID, and then triggers work through the bridge or through start itself. form()
 * turns each request's url-encoded body into a map for comparison. Because the app sends from
 * background threads, await() waits for a request that is expected, and sent() sleeps before
 * counting, which is how the tests show that nothing more was sent.
 */
package org.evbevex.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.*;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;

import app.consent.HttpRequest;
import app.consent.ImageCache;
import app.consent.TeamLogoLoader;

import org.evbevex.contact.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        AppHarness.reset();
        AppHarness.acceptConsent();
        // A fixed ANDROID_ID makes deviceId come out as a1b2 in every form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
    }

    /**
     * Splits the body on & and on the first = of each pair, then URL-decodes the value. Every pair
     * needs an =, so an empty body fails at kv[1]. A repeated key keeps its last value.
     */
    static Map<String, String> form(PortalServer.Request request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.text().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    /** Requests to paths starting with prefix, counted once stray threads had time to send. */
    static long sent(PortalServer server, String prefix) throws InterruptedException {
        // The fixed 300 ms pause lets requests from background threads arrive before counting; a
        // request slower than that is not counted.
        Thread.sleep(300);
        return server.requests().stream().filter(r -> r.path.startsWith(prefix)).count();
    }

    @Test
    public void registerDevicePostsTokenAndDeviceValues() throws Exception {
        try (PortalServer server = new PortalServer()) {
            // The night qualifier is what makes darkMode come out as true in the form.
            RuntimeEnvironment.setQualifiers("+night");
            prefs.edit().putString("gcmToken", "tok-1").putBoolean("sentTokenToServer", true).commit();
            AppHarness.bridge(AppHarness.start()).registerDevice("42");
            Map<String, String> form = form(server.await("/app/register-gcm"));
            // accountId is removed first, so the rest must equal the device values exactly; any
            // extra or missing field fails the equality.
            assertEquals("42", form.remove("accountId"));
            assertEquals(Map.of("token", "tok-1", "hardwareModel", Build.MODEL, "apiVersion", "35", "appVersion", "1.0",
                    "appBuild", "1", "deviceId", "a1b2", "timezone", TimeZone.getDefault().getID(),
                    "language", Locale.getDefault().getLanguage(), "country", Locale.getDefault().getCountry(), "darkMode", "true"), form);
        }
    }

    @Test
    public void registerDeviceNeedsASentTokenAndARealAccount() throws Exception {
        try (PortalServer server = new PortalServer()) {
            // The token is stored without sentTokenToServer, so registerDevice("5") posts nothing.
            WebAppInterface bridge = AppHarness.bridge(AppHarness.start());
            prefs.edit().putString("gcmToken", "tok-1").commit();
            bridge.registerDevice("5");
            assertEquals(0, sent(server, "/app/register"));
            // With isFcmToken false the request goes to register-hms. guest and installed send
            // nothing, so only account 7 arrives, and the prefix count of one covers both register
            // paths.
            prefs.edit().putBoolean("sentTokenToServer", true).putBoolean("isFcmToken", false).commit();
            bridge.registerDevice("guest");
            bridge.registerDevice("installed");
            bridge.registerDevice("7");
            assertEquals("7", form(server.await("/app/register-hms")).get("accountId"));
            assertEquals(1, sent(server, "/app/register"));
            // the server has no answer for this path (404)
            assertFalse(new HttpRequest(TransfersTest.PORTAL + "register-gcm").asPost().writeBody("").isOkResponse());
        }
    }

    /** The address book: Kim with a phone and an email, Ola with an email only; a note and a job title without text or company. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers by URI path. /contacts gives the two people, /data/emails gives one email chosen
         * by the contact id in args[0], /data gives one row with only data4 set, and any other
         * path gives a number only when args[0] is 1. People rows carry _id, display_name and
         * has_phone_number; all others carry data1, data2 and data4.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean people = uri.getPath().equals("/contacts");
            MatrixCursor rows = new MatrixCursor(people ? new String[] {"_id", "display_name", "has_phone_number"} : new String[] {"data1", "data2", "data4"});
            if (people) {
                rows.addRow(new Object[] {"1", "Kim Berg", "1"});
                rows.addRow(new Object[] {"2", "Ola Lind", "0"});
            } else if (uri.getPath().equals("/data/emails")) {
                rows.addRow(new Object[] {args[0].equals("1") ? "kim@example.org" : "ola@example.org", "1", null});
            } else if (uri.getPath().equals("/data")) {
                // Every /data query gets this same row, with data1 and data2 empty.
                rows.addRow(new Object[] {null, null, "Coach"});
            } else if (args[0].equals("1")) {
                rows.addRow(new Object[] {"+49 171 555", "2", null});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsReadAtStartAreSentForAQuery() throws Exception {
        try (PortalServer server = new PortalServer()) {
            // Registers the provider under the contacts authority, so the app's ContactsContract
            // queries reach Contacts.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            MainActivity a = AppHarness.start();
            // The contacts are read off the main thread at start, so the test waits until the
            // deviceContacts preference is filled before querying.
            TransfersTest.until(() -> !prefs.getString("deviceContacts", "").isEmpty());
            // The empty query id sends nothing; only the q1 answer arrives, as the count of one
            // below shows.
            AppHarness.bridge(a).getContacts("");
            AppHarness.bridge(a).getContacts("q1");
            Map<String, String> form = form(server.await("/app/request-answer"));
            // Ola has has_phone_number 0, so her phone entry is null rather than an empty list,
            // while emails are looked up for each contact id.
            assertEquals(Map.of("id", "q1", "type", "plain/json", "dataType", "contacts", "data", "{\"contacts\":["
                    + "{\"id\":\"1\",\"displayName\":\"Kim Berg\",\"phone\":[{\"number\":\"+49 171 555\",\"type\":\"2\"}],"
                    + "\"email\":[{\"address\":\"kim@example.org\",\"type\":\"1\"}]},{\"id\":\"2\",\"displayName\":\"Ola Lind\","
                    + "\"phone\":null,\"email\":[{\"address\":\"ola@example.org\",\"type\":\"1\"}]}]}"), form);
            assertEquals(1, sent(server, "/app/request-answer"));

            // The resolver is set directly on the ContactAPISdk5 instance so that its note and
            // organisation lookups read the provider's rows.
            ContactAPISdk5 api = (ContactAPISdk5) ContactAPI.getAPI();
            api.setCr(app.getContentResolver());
            assertEquals(List.of(), api.getContactNotes("1"));
            assertNull(api.getContactOrg("1").getTitle());
        }
    }

    @Test
    public void getContactsSendsNothingWithoutStoredContacts() throws Exception {
        try (PortalServer server = new PortalServer()) {
            AppHarness.bridge(AppHarness.start()).getContacts("q1");
            assertEquals(0, sent(server, "/app/request-answer"));
        }
    }

    /**
     * Encodes a blank square ARGB bitmap of the given side length as PNG; the width is what tells
     * the copies apart after decoding.
     */
    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Width of the logo kept for team, 0 when none. */
    int logoWidth(int team) {
        // Loads the logo the way the app does and reports its width, which separates the old
        // 8-pixel copy from the 24-pixel fetched one.
        TeamLogoLoader loader = new TeamLogoLoader(app);
        loader.teamId = team;
        Bitmap logo = loader.loadLogo();
        return logo == null ? 0 : logo.getWidth();
    }

    @Test
    public void startFetchesTheTeamLogosThatAreMissingOrStale() throws Exception {
        try (PortalServer server = new PortalServer()) {
            // Team 1 points at fresh.png and team 4711 at club.png; only club.png has a body to
            // serve.
            server.respond("/app/get-resources", "{\"teamLogos\":{\"1\":\"https://www.teamportal.example/logos/fresh.png\","
                    + "\"4711\":\"https://www.teamportal.example/logos/club.png\"}}");
            server.respond("/logos/club.png", 200, png(24));
            for (String name : new String[] {"fresh.png", "1.png", "club.png", "4711.png"}) {
                Files.write(app.getFileStreamPath(name).toPath(), png(8));
                // Every file starts as an 8-pixel copy. club.png is dated 31 days back (31 ×
                // 86_400_000 ms) and the rest 29, so only club.png counts as stale.
                app.getFileStreamPath(name).setLastModified(System.currentTimeMillis() - (name.equals("club.png") ? 31 : 29) * 86_400_000L);
            }
            AppHarness.start();
            // The resources request is a form body that carries only the device id.
            assertEquals("deviceId=a1b2", server.await("/app/get-resources").text());
            // the stale copy under the logo's own name brings both copies again
            TransfersTest.until(() -> logoWidth(4711) == 24);
            // Both club.png and the 4711.png copy now hold the 24-pixel image, team 1 keeps its
            // fresh 8-pixel copy, and fresh.png is never requested.
            assertEquals(24, new ImageCache(app).loadBitmap("club.png").getWidth());
            assertEquals(8, logoWidth(1));
            assertEquals(0, sent(server, "/logos/fresh"));
        }
    }
}
