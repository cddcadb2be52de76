/*
 * A single activity builds the web view, consent manager, interstitial ads, billing, update checks
 * and network receivers, then loads the start page or the URL passed in the launching intent.
 * Bridge methods reach it from the page. File uploads run through openFileChooser, the chooser
 * result in onActivityResult, and upload, which hands a local copy to FileUploadTask; they use
 * settings that putParam leaves in the static uploadParams. Purchases run through BillingManager
 * and come back as BillingCallback calls. Those calls save each purchase token in default shared
 * preferences under "purchaseToken_" plus the SKU and report to the page through callPage.
 */
package org.evbevex.web;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import app.consent.AppUpdateManager;
import app.consent.ConsentManager;
import app.consent.InstallationIdProvider;
import app.consent.PlayServicesChecker;
import app.consent.RequestCodes;
import app.consent.TeamLogoLoader;
import app.consent.WebViewErrorHandler;
import app.web.AppWebViewClient;
import app.web.FileDownloadTask;
import app.web.FileUploadTask;
import app.web.NetworkChangeReceiver;
import app.web.ProgressChromeClient;
import billing.BillingCallback;
import billing.BillingManager;
import billing.PurchaseInfo;
import streams.StreamUtils;

import org.evbevex.ads.InterstitialAdWrapper;
import org.evbevex.contact.AsyncContactList;
import org.evbevex.push.NotificationChannelHelper;

/**
 * The portal in a web view. The page reaches the app through the "app" bridge (WebAppInterface);
 * results go back to the page as guarded calls of __appInterface.
 */
public class MainActivity extends FragmentActivity implements BillingCallback {
    /**
     * Loaded only when the launching intent carries no "intentUrl" extra.
     */
    static final String START_URL = "https://www.teamportal.example";
    /**
     * A page shipped in the app's assets, handed out through getNoInternetUrl.
     */
    private static final String NO_INTERNET_URL = "file:///android_asset/offline.html";

    /**
     * The portal's domain (with its subdomains) and the prefix of the pages shipped with the app.
     */
    public static String[] allowedHosts = {"teamportal.example", "file:///android_asset/"};

    /**
     * Upload settings from the page: success, error, before, picture, camera, mimetype, width, height.
     */
    private static final HashMap<String, Object> uploadParams = new HashMap<>();

    /**
     * The URL to load once the network is back.
     */
    public String pendingPayload = null;
    /**
     * When purchases were last re-checked.
     */
    public long lastTimestamp = 0;
    /**
     * 1 while purchases are to be re-checked on page loads; set once the page starts a purchase.
     */
    public int reviewState = 0;

    private WebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConsentManager consent;
    private InterstitialAdWrapper adWrapper;
    private AppUpdateManager appUpdateManager;
    private BillingManager billing;
    private NetworkChangeReceiver networkChangeReceiver;
    private NetworkStateChangedReceiver networkStateChangedReceiver;
    /**
     * Maps a SKU to the product type it was launched with. onPurchaseSuccess reads it to choose
     * consume or acknowledge. It belongs to this instance, so a recreated activity starts it
     * empty.
     */
    private final HashMap<String, String> purchaseTypes = new HashMap<>();
    /**
     * Set when the chooser opens and read only when the chosen file is uploaded.
     */
    private String uploadUrl;
    /**
     * Set only when the camera option is offered. onActivityResult falls back to it when the
     * result carries no data URI, since the camera writes to this file instead of returning one.
     */
    private File cameraFile;

    public static void putParam(String key, Object value) {
        uploadParams.put(key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createContent runs inside WebViewErrorHandler.runGuarded. The second handler replaces
        // the layout with a plain text message about the missing web view. The third rethrows the
        // exception it receives as a RuntimeException.
        WebViewErrorHandler.instance.runGuarded(
                () -> {
                    createContent();
                    return null;
                },
                () -> {
                    TextView message = new TextView(this);
                    message.setText(R.string.webview_missing);
                    setContentView(message);
                },
                e -> {
                    throw new RuntimeException(e);
                });
    }

    /**
     * Order matters here. Consent and the ad wrapper must exist before the bridge and the web view
     * client that take them. The bridge is added before the first loadUrl because an added
     * JavaScript interface only becomes visible to pages loaded after the call.
     */
    private void createContent() {
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Made here rather than inflated, so that a missing WebView fails with its own message.
        webView = new WebView(this);
        webView.setId(R.id.webView);
        swipeRefreshLayout.addView(webView);
        ApplicationStart app = (ApplicationStart) getApplication();

        // Consent gets the device language, and both the analytics tracker and the ad wrapper are
        // registered with it.
        consent = new ConsentManager(this, Locale.getDefault().getLanguage());
        consent.addCallback(app.getAnalyticsTracker());
        adWrapper = new InterstitialAdWrapper(this, app.getFirebaseRemoteConfigWrapper(), consent);
        consent.addCallback(adWrapper);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this, webView, consent, adWrapper), "app");
        webView.setWebViewClient(new AppWebViewClient(this, adWrapper));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        consent.setWebView(webView);
        adWrapper.registerWebView(webView);
        // Pull-to-refresh reloads whatever page is currently shown.
        swipeRefreshLayout.setOnRefreshListener(() -> webView.reload());

        String intentUrl = getIntent().getStringExtra("intentUrl");
        webView.loadUrl(intentUrl != null ? intentUrl : START_URL);

        // Two receivers watch the network: a local broadcast for the app's own action and the
        // system CONNECTIVITY_ACTION broadcast. Both are unregistered in onDestroy.
        networkChangeReceiver = new NetworkChangeReceiver(this, webView);
        LocalBroadcastManager.getInstance(this).registerReceiver(networkChangeReceiver,
                new IntentFilter("org.evbevex.web.action.networkStateChanged"));
        networkStateChangedReceiver = new NetworkStateChangedReceiver();
        registerReceiver(networkStateChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        appUpdateManager = new AppUpdateManager(this, app.getFirebaseRemoteConfigWrapper());
        billing = BillingManager.getInstance(this, this, this);
        new PlayServicesChecker().checkAndPrompt(this, true);
        new NotificationChannelHelper(this).createDefaultChannel();
        // Runs on a plain background thread so the download stays off the main thread.
        new Thread(() -> new TeamLogoLoader(getApplicationContext()).downloadTeamLogos()).start();

        // With permission already granted the contacts are read at once. Otherwise the request's
        // answer arrives in onRequestPermissionsResult, which starts the same read.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            new AsyncContactList().execute(getContentResolver(), this);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, RequestCodes.CONTACTS_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request is cancelled, hence the length check
        // before reading the first entry.
        if (requestCode == RequestCodes.CONTACTS_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new AsyncContactList().execute(getContentResolver(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when createContent stopped early. Otherwise every resume checks for an immediate
        // update and then a flexible one.
        if (appUpdateManager != null) {
            appUpdateManager.checkForImmediateUpdate();
            appUpdateManager.checkForFlexibleUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if it was created, because createContent may not have
        // reached its registration.
        if (networkChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeReceiver);
        }
        if (networkStateChangedReceiver != null) {
            unregisterReceiver(networkStateChangedReceiver);
        }
        super.onDestroy();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public String getNoInternetUrl() {
        return NO_INTERNET_URL;
    }

    /**
     * Posted to the UI thread so callers on other threads, such as JavaScript bridge methods, can
     * use it; closeActivity does the same.
     */
    public void setRefreshEnabled(boolean enabled) {
        runOnUiThread(() -> swipeRefreshLayout.setEnabled(enabled));
    }

    public void closeActivity() {
        runOnUiThread(this::finish);
    }

    /**
     * Opens the app's store page, where the user can rate the app.
     */
    public void requestReviewFlow() {
        // Any failure, such as no app able to open the link, is swallowed and nothing is shown.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (Exception ignored) {
        }
    }

    public void showFirebaseInfoDialog() {
        // The installation ID is fetched asynchronously. On failure the exception's text is shown
        // in place of the ID, so the dialog appears either way.
        InstallationIdProvider.fetchInstallationId(new InstallationIdProvider.InstallationIdCallback() {
            @Override
            public void onSuccess(String installationId) {
                showInfo(installationId);
            }

            @Override
            public void onFailure(Exception exception) {
                showInfo(String.valueOf(exception));
            }
        });
    }

    private void showInfo(String installationId) {
        // Reads the "gcmToken" preference, which gives "" when it was never stored. The dialog is
        // built on the UI thread because the fetch callback may arrive on another thread.
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("gcmToken", "");
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(R.string.firebase_info)
                .setMessage(getString(R.string.installation_id) + ": " + installationId + "\n"
                        + getString(R.string.messaging_token) + ": " + token)
                .setPositiveButton(R.string.close, null)
                .show());
    }

    public void startDownloadRequest(String url, String success, String error) {
        // The task gets the target URL plus the names of the page's success and error functions.
        runOnUiThread(() -> new FileDownloadTask(this, webView).execute(new String[]{url, success, error}));
    }

    /**
     * Lets the user pick the file to upload to url (or take a picture when the page asked for the
     * camera).
     */
    public void openFileChooser(String url, boolean allowMultiple) {
        // The target URL is kept in a field because the upload happens later, in onActivityResult.
        // The type filter defaults to any type when the page set no "mimetype".
        uploadUrl = url;
        runOnUiThread(() -> {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.addCategory(Intent.CATEGORY_OPENABLE);
            content.setType(String.valueOf(uploadParams.getOrDefault("mimetype", "*/*")));
            content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
            Intent chooser = Intent.createChooser(content, getString(R.string.choose_file));
            if (Boolean.TRUE.equals(uploadParams.get("camera"))) {
                // The camera output goes to camera.jpg in the cache directory through a
                // FileProvider URI. Its authority, package name plus ".provider", must match the
                // provider declared for the app, and write permission is granted to the camera
                // app.
                cameraFile = new File(getCacheDir(), "camera.jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
            startActivityForResult(chooser, RequestCodes.FILE_CHOOSER_REQUEST_CODE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the file chooser request starts an upload; a cancelled
        // chooser does nothing further.
        if (requestCode == RequestCodes.FILE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            upload(data != null && data.getData() != null ? data.getData() : Uri.fromFile(cameraFile));
        }
    }

    /**
     * Copies the chosen file to a local file (a picture scaled to fit the maximum size) and hands
     * it to FileUploadTask.
     */
    private void upload(Uri uri) {
        String success = String.valueOf(uploadParams.get("success"));
        String error = String.valueOf(uploadParams.get("error"));
        String before = String.valueOf(uploadParams.get("before"));
        boolean picture = Boolean.TRUE.equals(uploadParams.get("picture"));
        // Pictures are always saved as upload.jpg. Other files keep the name part of the URI's
        // last path segment, so a segment "a/b.pdf" becomes "b.pdf".
        File file = new File(getCacheDir(), picture ? "upload.jpg" : new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Pictures are scaled down to fit within width by height, which default to 1000
                // each, and never scaled up. For example, 4000x3000 gives scale min(1, 0.25,
                // 0.333) = 0.25, so 1000x750 is written as JPEG at quality 90. An 800x600 image
                // keeps scale 1.
                int maxWidth = (Integer) uploadParams.getOrDefault("width", 1000);
                int maxHeight = (Integer) uploadParams.getOrDefault("height", 1000);
                float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
                Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                StreamUtils.copy(in, out);
            }
        } catch (Exception e) {
            // Any failure while copying or scaling calls the page's error function, if defined,
            // and no upload is started.
            webView.loadUrl("javascript:if (typeof " + error + " == 'function') {" + error + "()}");
            return;
        }
        // The page's before function runs only after the local copy succeeded, and then the task
        // sends that copy to uploadUrl.
        webView.loadUrl("javascript:if (typeof " + before + " == 'function') {" + before + "()}");
        FileUploadTask task = new FileUploadTask(this, webView);
        task.setFileUri(Uri.fromFile(file));
        task.execute(new String[]{uploadUrl, success, error});
    }

    /**
     * Calls __appInterface(function, args...) in the page, if the page has it.
     */
    private void callPage(String function, String... args) {
        // Builds, for example, typeof __appInterface !== 'undefined' ?
        // __appInterface('onPurchaseFailed', 'x') : console.log(...), so a page without the
        // function only logs.
        StringBuilder js = new StringBuilder("typeof __appInterface !== 'undefined' ? __appInterface('").append(function).append("'");
        for (String arg : args) {
            // Backslashes are escaped before quotes so the added backslashes are not doubled; it's
            // becomes 'it\'s'. A null argument becomes 'null'.
            js.append(", '").append(String.valueOf(arg).replace("\\", "\\\\").replace("'", "\\'")).append("'");
        }
        js.append(") : console.log('app interface not available')");
        // evaluateJavascript is run on the UI thread because callers include billing callbacks
        // that may run elsewhere.
        runOnUiThread(() -> webView.evaluateJavascript(js.toString(), null));
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Requests details for three products, each tagged with a label and a product type; the
     * ads-free product is queried as a subscription.
     */
    public void startPurchase(String skuInapp, String skuSubs, String skuAdsFree) {
        billing.getProductDetail(skuInapp, "skuInapp", "inapp");
        billing.getProductDetail(skuSubs, "skuSubs", "subs");
        billing.getProductDetail(skuAdsFree, "skuAdsFree", "subs");
    }

    /**
     * The type is recorded before launching so the later success callback can process the purchase
     * the right way.
     */
    public void queryPurchase(String sku, String type) {
        purchaseTypes.put(sku, type);
        reviewState = 1;
        billing.launchPurchase(sku, type);
    }

    /**
     * Consumes (inapp) or acknowledges (subs) the purchase of productId.
     */
    public void requestSubscription(String productId, String type) {
        // Uses the token saved by keepToken; if none was ever saved for this product, nothing
        // happens.
        String token = preferences().getString("purchaseToken_" + productId, null);
        if (token != null) {
            billing.processPurchaseWithRetry(token, type);
        }
    }

    /**
     * Changes the subscription skuToReplace to newSku; the proration mode is picked from the two
     * prices.
     */
    public void acknowledgePurchase(String newSku, String skuToReplace, String prorationMode) {
        // newSku is recorded as a subscription so its success is processed as one. The token of
        // the replaced SKU may be null if it was never saved.
        purchaseTypes.put(newSku, "subs");
        billing.queryProducts(skuToReplace, preferences().getString("purchaseToken_" + skuToReplace, null), newSku);
    }

    public void restorePurchases() {
        billing.openSubscriptionsPage();
    }

    private void keepToken(PurchaseInfo purchase) {
        // One token per first SKU, overwriting any earlier one. apply writes the change
        // asynchronously.
        preferences().edit().putString("purchaseToken_" + purchase.getFirstSku(), purchase.getPurchaseToken()).apply();
    }

    /**
     * A recheck re-reports an earlier purchase; a new one is also consumed or acknowledged.
     */
    public void onPurchaseSuccess(PurchaseInfo purchase, boolean recheck) {
        // The token is saved before reporting so requestSubscription can find it later. recheck
        // reaches the page as "true" or "false".
        keepToken(purchase);
        callPage("onPurchaseSuccess", purchase.getOrderId(), purchase.getFirstSku(), purchase.getPurchaseToken(), String.valueOf(recheck));
        if (!recheck) {
            // A SKU never launched through this instance, for example after the activity was
            // recreated, falls back to "inapp" and is consumed.
            billing.processPurchaseWithRetry(purchase.getPurchaseToken(), purchaseTypes.getOrDefault(purchase.getFirstSku(), "inapp"));
        }
    }

    public void onPurchasePending(PurchaseInfo purchase) {
        // A pending purchase is saved and reported, but not consumed or acknowledged.
        keepToken(purchase);
        callPage("onPurchasePending", purchase.getOrderId(), purchase.getFirstSku(), purchase.getPurchaseToken());
    }

    public void onPurchaseCanceled() {
        // This callback and the ones below only forward their arguments to the page function of
        // the same name.
        callPage("onPurchaseCanceled");
    }

    public void onPurchaseFailed(String message) {
        callPage("onPurchaseFailed", message);
    }

    public void onPurchaseError(String message) {
        callPage("onPurchaseError", message);
    }

    @Override
    public void onProductPrice(String productId, String price) {
        callPage("onProductPrice", productId, price);
    }

    @Override
    public void onNoPurchases() {
        callPage("onNoPurchases");
    }
}
