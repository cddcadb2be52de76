/*
 * Robolectric tests of the bridge's file transfers. Download saves a server file to app storage
 * and to the Downloads collection, shows a progress dialog and reports back through JavaScript
 * callbacks. Upload opens a chooser, sends the picked or photographed file as multipart form data
 * and reports the server's answer. Each test runs a PortalServer, starts MainActivity through
 * AppHarness and calls the bridge. It then polls with until() until the WebView's last loaded URL
 * is the javascript: callback built by js(). The callbacks argument is JSON whose fields name the
 * page functions to call.
 */
package org.evbevex.web;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TransfersTest {
    /**
     * Bridge calls use URLs under this base, and the tests register the matching server paths
     * under /app/, e.g. PORTAL + "file?id=7" beside "/app/file".
     */
    static final String PORTAL = "https://www.teamportal.example/app/";
    /**
     * Left without its closing brace so each test can append more fields; CALLBACKS + "}" gives
     * {"success":"ok","error":"err"}.
     */
    static final String CALLBACKS = "{\"success\":\"ok\",\"error\":\"err\"";

    @Before
    public void setUp() {
        AppHarness.reset();
        // Consent is given before each test; the static uploadParams map is then emptied because
        // static state can carry over from one test to the next in the same JVM.
        AppHarness.acceptConsent();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(MainActivity.class, "uploadParams")).clear();
    }

    /** Idles the main looper until done holds, for up to five seconds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each of the 500 rounds is a 10 ms sleep and one idle. Idling lets main-thread work
        // posted by background tasks run, and the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            AppHarness.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the URL the app is expected to load for a callback, e.g. js("ok", "'null'") gives
     * javascript:if (typeof ok == 'function') {ok('null')}; an empty arg gives a call with no
     * arguments.
     */
    static String js(String function, String arg) {
        return "javascript:if (typeof " + function + " == 'function') {" + function + "(" + arg + ")}";
    }

    static String page(MainActivity a) {
        // Only the latest load is seen, so a check passes once the wanted callback is the most
        // recent one.
        return shadowOf(AppHarness.webView(a)).getLastLoadedUrl();
    }

    /** Starts the app and takes away its contacts permission request. */
    static MainActivity start() {
        MainActivity a = AppHarness.start();
        // Both queues are drained so that later getNext calls in a test see only what the test
        // itself caused.
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        return a;
    }

    @Test
    public void downloadSavesTheFileAndOpensIt() throws Exception {
        byte[] pdf = "%PDF-1.4 plan".getBytes(ISO_8859_1);
        try (PortalServer server = new PortalServer()) {
            // The ../ in the header's name must not reach the saved name: the test expects
            // plan.pdf in the dialog and on disk.
            server.respond("/app/file", 200, pdf, "Content-Disposition", "attachment; filename=\"../plan.pdf\"");
            MainActivity a = start();
            AppHarness.bridge(a).download(PORTAL + "file?id=7", CALLBACKS + "}");
            // Success is reported with the string 'null' as its argument.
            until(() -> js("ok", "'null'").equals(page(a)));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Saving plan.pdf", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertArrayEquals(pdf, Files.readAllBytes(new File(a.getExternalFilesDir(null), "plan.pdf").toPath()));
            ContentResolver resolver = a.getContentResolver();
            // The first Downloads row must be plan.pdf; otherwise the lookup uses id -1 instead of
            // a real entry.
            try (Cursor row = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[] {"_id", "_display_name"}, null, null);
                 InputStream in = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                         row.moveToFirst() && row.getString(1).equals("plan.pdf") ? row.getLong(0) : -1))) {
                assertArrayEquals(pdf, in.readAllBytes());
            }

            // The dialog's neutral button opens the saved file: a VIEW intent typed
            // application/pdf whose URI reads back the same bytes.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            AppHarness.idle();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
            try (InputStream in = resolver.openInputStream(view.getData())) {
                assertArrayEquals(pdf, in.readAllBytes());
            }

            // a type the device does not know still goes to Downloads and counts as done
            server.respond("/app/route.tpx", 200, pdf);
            // With no Content-Disposition header, the test expects the name to come from the URL
            // path, route.tpx.
            AppHarness.bridge(a).download(PORTAL + "route.tpx", "{\"success\":\"saved\",\"error\":\"err\"}");
            until(() -> js("saved", "'null'").equals(page(a)));
            assertArrayEquals(pdf, Files.readAllBytes(new File(a.getExternalFilesDir(null), "route.tpx").toPath()));
        }
    }

    @Test
    public void abortedOrFailedDownloadsCallTheErrorCallback() throws Exception {
        try (PortalServer server = new PortalServer()) {
            // 100 000 zero bytes, so the body is still on its way while the test holds the
            // server's lock.
            server.respond("/app/big.pdf", 200, new byte[100_000]);
            MainActivity a = start();
            // The server's lock held here stalls its answers: the file is still on its way when the user aborts.
            synchronized (server) {
                AppHarness.bridge(a).download(PORTAL + "big.pdf", CALLBACKS + "}");
                // Returns once the request has reached the server, so the progress dialog can then
                // be waited for.
                server.await("/app/big.pdf");
                until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                // The negative button aborts; the error callback gets 'canceled' after a single
                // idle, without polling.
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                AppHarness.idle();
                assertEquals(js("err", "'canceled'"), page(a));
            }
            // Outside the synchronized block the server finishes. Waiting for the AsyncTask pool
            // to go idle and checking again shows that the transfer's late end does not replace
            // the 'canceled' callback.
            until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            AppHarness.idle();
            assertEquals(js("err", "'canceled'"), page(a));

            // No response is registered for this path, which the app reports as 'error'.
            AppHarness.bridge(a).download(PORTAL + "missing.pdf", CALLBACKS + "}");
            until(() -> js("err", "'error'").equals(page(a)));
            // a host that cannot be reached fails before anything arrives
            AppHarness.bridge(a).download("https://files.example/plan.pdf", "{\"error\":\"failed\"}");
            until(() -> js("failed", "'error'").equals(page(a)));
        }
    }

    static Intent chooser(MainActivity a, String type) {
        // Takes the next activity started for a result, which after start() is the upload chooser.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(type, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return chooser;
    }

    @Test
    public void uploadTakesAPictureScalesItAndPostsIt() throws Exception {
        try (PortalServer server = new PortalServer()) {
            server.respond("/app/upload", "{\"name\":\"Kim's photo\"}");
            MainActivity a = start();
            // beforeUpload names a callback run before sending, picture: true brings the camera
            // intent into the chooser, and maxWidth 100 caps the sent image's width.
            AppHarness.bridge(a).upload(PORTAL + "upload", CALLBACKS + ",\"beforeUpload\":\"before\",\"picture\":true,\"maxWidth\":100}");
            Intent chooser = chooser(a, "image/*");
            // The camera is offered as the chooser's first initial intent.
            Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // the camera app stores its picture where it was told to
            try (OutputStream out = a.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The result carries no data: the app reads the picture from the EXTRA_OUTPUT URI it
            // chose.
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
            // before() runs at once with no argument, ahead of the network request.
            assertEquals(js("before", ""), page(a));
            until(() -> page(a).contains("ok("));
            // The server's JSON reaches ok() as a single-quoted JS string, its apostrophe escaped
            // with a backslash.
            assertEquals(js("ok", "'{\"name\":\"Kim\\'s photo\"}'"), page(a));

            PortalServer.Request post = server.await("/app/upload");
            String body = new String(post.body, ISO_8859_1);
            assertTrue(post.contentType.startsWith("multipart/form-data") && body.contains("filename=\"upload.jpg\""));
            // ISO_8859_1 maps each byte to one char, so string indexes are byte offsets. The image
            // starts after the first blank line, which ends the part headers, and stops before the
            // last CRLF-dash-dash boundary.
            int start = body.indexOf("\r\n\r\n") + 4;
            Bitmap sent = BitmapFactory.decodeByteArray(post.body, start, body.lastIndexOf("\r\n--") - start);
            // 400x200 scaled to maxWidth 100 keeps the 2:1 ratio, giving 100x50.
            assertEquals("100x50", sent.getWidth() + "x" + sent.getHeight());
        }
    }

    @Test
    public void uploadOfADocumentAndItsFailures() throws Exception {
        try (PortalServer server = new PortalServer()) {
            // Every upload in this test is answered with 500 and an empty body.
            server.respond("/app/upload", 500, new byte[0]);
            MainActivity a = start();
            WebAppInterface bridge = AppHarness.bridge(a);
            // An empty URL stops at a missing_url toast, and no chooser is started.
            bridge.upload("", CALLBACKS + "}");
            assertEquals(a.getString(R.string.missing_url), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivityForResult());

            File doc = new File(a.getFilesDir(), "minutes.pdf");
            Files.write(doc.toPath(), "%PDF minutes".getBytes(ISO_8859_1));
            // The picked file comes back as a FileProvider content URI, as from a document picker.
            Intent chosen = new Intent().setData(FileProvider.getUriForFile(a, "org.evbevex.web.provider", doc));
            String params = ",\"mimeType\":\"application/pdf\",\"camera\":false}";
            bridge.upload(PORTAL + "upload", CALLBACKS + params);
            Intent chooser = chooser(a, "application/pdf");
            // camera false leaves the chooser without initial intents.
            assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, chosen);
            // The 500 answer calls err with no argument.
            until(() -> js("err", "").equals(page(a)));
            assertTrue(server.await("/app/upload").text().contains("filename=\"minutes.pdf\"\r\n\r\n%PDF minutes\r\n"));
            // a host that cannot be reached
            bridge.upload("https://uploads.example/upload", "{\"error\":\"failed\"" + params);
            // Unlike the empty URL, an unreachable host still opens the chooser; the failure comes
            // only after the file is picked and sent.
            shadowOf(a).receiveResult(chooser(a, "application/pdf"), Activity.RESULT_OK, chosen);
            until(() -> js("failed", "").equals(page(a)));
        }
    }
}
