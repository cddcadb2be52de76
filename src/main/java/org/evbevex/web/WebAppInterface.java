package org.evbevex.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.evbevex.ads.InterstitialAdWrapper;

import app.consent.ConsentManager;
import app.consent.RequestCodes;
import app.consent.AnalyticsTracker;
import app.consent.DeviceInfoKey;
import app.consent.DeviceInfo;
import app.consent.HttpRequest;

/**
 * app-Object
 */
public class WebAppInterface {
    Context context;
    WebView webView;
    ConsentManager consent;
    InterstitialAdWrapper interstitialAd;

    /**
     * Constructor
     */
    WebAppInterface(Context context, WebView webView, ConsentManager consent, InterstitialAdWrapper interstitialAd) {
        this.context = context;
        this.webView = webView;
        this.consent = consent;
        this.interstitialAd = interstitialAd;
    }

    private Bundle jsonToBundle(String jsonString) {
        if(TextUtils.isEmpty(jsonString)) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<?> keys = json.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                Object value = json.get(key);

                if(value instanceof String) {
                    bundle.putString(key, (String)value);
                }
                else if(value instanceof Integer) {
                    bundle.putInt(key, (int)value);
                }
                else if(value instanceof Double) {
                    bundle.putDouble(key, (double)value);
                }
            }
            return bundle;
        } catch (JSONException ex) {
            return new Bundle();
        }
    }

    private void configureUpload(String params) {
        JSONObject parser;
        try {
            parser = new JSONObject(params);
        } catch (JSONException je) {
            return;
        }

        try {
            MainActivity.putParam("success",parser.getString("success"));
        } catch (JSONException ignored) {
        }

        try {
            MainActivity.putParam("error",parser.getString("error"));
        } catch (JSONException ignored) {
        }

        try {
            MainActivity.putParam("before",parser.getString("beforeUpload"));
        } catch (JSONException ignored) {
        }

        try {
            if (!parser.getBoolean("picture")) {
                throw new JSONException("No Picture");
            }

            MainActivity.putParam("picture",true);
            MainActivity.putParam("camera",true);
            MainActivity.putParam("mimetype","image/*");

            try {
                MainActivity.putParam("width", parser.getInt("maxWidth"));
            } catch (JSONException ignored) {
                MainActivity.putParam("width", 1000);
            }

            try {
                MainActivity.putParam("height", parser.getInt("maxHeight"));
            } catch (JSONException ignored) {
                MainActivity.putParam("height", 1000);
            }

        } catch (JSONException je) {
            try {
                MainActivity.putParam("picture",false);
                try {
                    MainActivity.putParam("mimetype",parser.getString("mimeType"));
                } catch (JSONException ignored) {
                }

                MainActivity.putParam("camera",parser.getBoolean("camera"));
            } catch (JSONException ignored) {
            }
        }
    }

    @JavascriptInterface
    public void ads(String enable, String permanent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        if (enable.equals("true")) {
            if (permanent.equals("true")) {
                sharedPref.edit().putBoolean("enableAdverts", true).apply();
            }
        } else {
            if (permanent.equals("true")) {
                sharedPref.edit().putBoolean("enableAdverts", false).apply();
            }
        }
    }

    @JavascriptInterface
    public void adsFullscreen(String fullscreen) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        if (fullscreen.equals("true")) {
            sharedPref.edit().putBoolean("enableAdFullscreen", true).apply();
        } else {
            sharedPref.edit().putBoolean("enableAdFullscreen", false).apply();
        }
    }

    @JavascriptInterface
    public void adsOpenDebugMenu() {
        interstitialAd.showAd();
    }
    @JavascriptInterface
    public void browser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void buyInAppPurchasement(String sku) {
        String msg = "buyInAppPurchasement called " + sku;

        ((MainActivity) context).queryPurchase(sku, "inapp");
    }

    @JavascriptInterface
    public void changeInAppSubscription(String newSku, String skuToReplace, String prorationMode) {
        String msg = "buyInAppPurchasement called:" + newSku;

        ((MainActivity) context).acknowledgePurchase(newSku, skuToReplace, prorationMode);
    }

    @JavascriptInterface
    public void closeApp() {
        ((MainActivity)context).closeActivity();
    }

    @JavascriptInterface
    public void consumeProduct(String productId) {
        String msg = "consumeProduct called " + productId;

        ((MainActivity) context).requestSubscription(productId, "inapp");
    }

    @JavascriptInterface
    public void download(String url, String params) {
        JSONObject parser;
        try {
            parser = new JSONObject(params);
        } catch (JSONException je) {
            return;
        }

        String success = "null";
        try {
            success = parser.getString("success");
        } catch (JSONException ignored) {
        }

        String error = "null";
        try {
            error = parser.getString("error");
        } catch (JSONException ignored) {
        }

        ((MainActivity)this.context).startDownloadRequest(url, success, error);
    }

    @JavascriptInterface
    public void getAppConsent(String hasConsent) {
        if (hasConsent.equals("true")) {
            consent.onConsentChanged(true);
        } else {
            consent.onConsentChanged(false);
        }
    }

    @JavascriptInterface
    public void getContacts(final String queryId) {
        if (queryId.length() > 0) {
            Thread httpRequestContacts = new Thread(new Runnable() {
                public void run() {
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                        // check if there are stored contacts
                        if (sharedPref.getString("deviceContacts", "").length() > 0) {
                            // going to send RequestAnswer
                            HashMap<String, String> params = new HashMap<>();
                            params.put("id", queryId);
                            params.put("type", "plain/json");
                            params.put("dataType", "contacts");
                            params.put("data", sharedPref.getString("deviceContacts", ""));

                            HttpRequest httpRequest = new HttpRequest("https://www.teamportal.example/app/request-answer");
                            httpRequest.asPost().writeParams(params).isOkResponse();
                        }
                    } catch (Exception exception) {
                    }
                }
            });

            httpRequestContacts.start();
        }
    }

    @JavascriptInterface
    public void getProductDetails(String skuInapp, String skuSubs, String skuAdsFree) {
        ((MainActivity) context).startPurchase(skuInapp, skuSubs, skuAdsFree);
    }

    @JavascriptInterface
    public void openAppRater() {
        ((MainActivity) context).requestReviewFlow();
    }
    @JavascriptInterface
    public void openConsentLayer() {
        consent.openConsentLayer();
    }

    @JavascriptInterface
    public void openManageInAppSubscription() {
        ((MainActivity)context).restorePurchases();
    }

    @JavascriptInterface
    public void refresh(String refreshAllowed) {
        boolean allowed = !refreshAllowed.equals("false");

        ((MainActivity)context).setRefreshEnabled(allowed);
    }

    @JavascriptInterface
    public void registerDevice(final String accountId) {
        if (!accountId.equals("guest") && (!accountId.equals("installed"))) {
            Thread httpRequestDevice = new Thread(new Runnable() {
                public void run() {
                    try {
                        TrafficStats.setThreadStatsTag(RequestCodes.TRAFFIC_STATS_TAG);

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                        // check if there is a token
                        if (sharedPref.getBoolean("sentTokenToServer", false) && (sharedPref.getString("gcmToken", "").length() > 0)) {
                            // going to send token
                            HashMap<String, String> params = new HashMap<>();
                            params.put("accountId", accountId);                         // the account-id
                            params.put("token", sharedPref.getString("gcmToken", ""));  // gcm-token
                            params.put("hardwareModel", DeviceInfo.getValue(context, DeviceInfoKey.DEVICE_HARDWARE_MODEL));           // device name
                            params.put("apiVersion", DeviceInfo.getValue(context, DeviceInfoKey.DEVICE_VERSION));                     // API version of device
                            params.put("appVersion", DeviceInfo.getValue(context, DeviceInfoKey.APP_VERSION));                        // version of this app
                            params.put("appBuild", DeviceInfo.getValue(context, DeviceInfoKey.APP_BUILD));                            // build of this app
                            params.put("deviceId", DeviceInfo.getValue(context, DeviceInfoKey.DEVICE_ID));                            // device identifier
                            params.put("timezone", DeviceInfo.getValue(context, DeviceInfoKey.TIMEZONE_ID));                          // timezone-id of current device
                            params.put("language", DeviceInfo.getValue(context, DeviceInfoKey.LANGUAGE_CODE));                        // currently selected language
                            params.put("country", DeviceInfo.getValue(context, DeviceInfoKey.COUNTRY_CODE));
                            params.put("darkMode", DeviceInfo.getValue(context, DeviceInfoKey.DARK_MODE_ENABLED));

                            boolean isFcm = sharedPref.getBoolean("isFcmToken", true);

                            HttpRequest httpRequest = new HttpRequest("https://www.teamportal.example/app/register-hms");

                            if (isFcm) {
                                httpRequest = new HttpRequest("https://www.teamportal.example/app/register-gcm");
                            }

                            httpRequest.asPost().writeParams(params).isOkResponse();
                        }
                    } catch (Exception exception) {
                    }
                }
            });

            httpRequestDevice.start();
        }
    }

    @JavascriptInterface
    public void resetCMP() {
        consent.resetConsent();
    }

    @JavascriptInterface
    public void setFbUserProperty(String key, String value) {
        ApplicationStart appStart = (ApplicationStart) ((MainActivity)context).getApplication();
        AnalyticsTracker ft = appStart.getAnalyticsTracker();      // Obtain the analytics tracker.
        if (ft != null) {
            ft.setUserProperty(key, value);
        }
    }

    @JavascriptInterface
    public void setKeywordTargeting(String params) {
        interstitialAd.parseCustomTargeting(params);
    }

    @JavascriptInterface
    public void share(String title, String text) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, title));
    }

    @JavascriptInterface
    public void showFirebaseInfo() {
        ((MainActivity)context).showFirebaseInfoDialog();
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void trackFbEvent(String eventName, String params) {
        ApplicationStart appStart = (ApplicationStart) ((MainActivity)context).getApplication();
        AnalyticsTracker ft = appStart.getAnalyticsTracker();      // Obtain the analytics tracker.
        if (ft != null) {
            ft.trackEvent("js", eventName, jsonToBundle(params));
        }
    }

    @JavascriptInterface
    public void upload(String url, String params) {
        if (url.length() == 0) {
            Toast.makeText(context, context.getString(R.string.missing_url), Toast.LENGTH_SHORT).show();
        } else {
            configureUpload(params);
            ((MainActivity) context).openFileChooser(url, false);
        }
    }

    @JavascriptInterface
    public void buyInAppPurchasement(String sku, String action) {
        String msg = "buyInAppPurchasement called " + sku;

        ((MainActivity) context).queryPurchase(sku, action);
    }

    @JavascriptInterface
    public void consumeProduct(String productId, String action) {
        String msg = "consumeProduct called " + productId;

        ((MainActivity) context).requestSubscription(productId, action);
    }
}
