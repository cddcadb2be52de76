/*
 * Routes WebView navigation and reacts to page lifecycle events for a host that must be a
 * MainActivity. Navigation requests go through openExternalUrl, which lets the WebView load
 * allowed hosts and sends every other URL to the system with ACTION_VIEW. Each loaded resource may
 * start a timed progress animation that shares the progress bar and swipe-refresh layout with
 * ProgressChromeClient. Page starts log the URL to Crashlytics, count an impression, offer an ad,
 * and divert to the no-internet page when offline. Page finishes may check pending purchases and
 * push a stored consent value into the page's JavaScript once.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import billing.BillingManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.evbevex.ads.InterstitialAdWrapper;
import org.evbevex.web.ApplicationStart;
import org.evbevex.web.MainActivity;

public class AppWebViewClient extends WebViewClient {

    private Context context;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private final InterstitialAdWrapper adWrapper;

    /**
     * The context is cast to MainActivity here and in every callback, so any other Context fails
     * with ClassCastException; the progress bar and refresh layout are fetched once and kept.
     */
    public AppWebViewClient(Context context, InterstitialAdWrapper adWrapper)
    {
        this.context = context;
        this.progressBar = ((MainActivity)context).getProgressBar();
        this.refreshLayout = ((MainActivity)this.context).getSwipeRefreshLayout();
        this.adWrapper = adWrapper;
    }

    /**
     * Returns false for allowed hosts so the WebView loads them itself; for anything else it
     * returns true, which stops the WebView from navigating even when no app can open the URL.
     */
    private boolean openExternalUrl(String url)
    {
        if (isAllowedHost(url))
        {
            return false;
        }

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // startActivity throws when no app handles the URL, for example an unknown scheme; the
            // exception is swallowed and the request still counts as handled.
            context.startActivity(intent);
        }
        catch (Exception ex)
        { }

        return true;
    }

    /**
     * A URL is allowed when its host equals an entry or is a subdomain of it, ignoring case: with
     * entry example.org, m.example.org passes through the dot-prefixed endsWith, while
     * badexample.org does not.
     */
    private boolean isAllowedHost(String url)
    {
        String host = Uri.parse(url).getHost();

        // URLs without an authority, such as about:blank, have a null host and can then match only
        // through the prefix test below.
        if (host != null)
        {
            host = host.toLowerCase(Locale.ROOT);
        }

        int i = 0;

        while (i < MainActivity.allowedHosts.length)
        {
            String allowed = MainActivity.allowedHosts[i];
            String allowedLower = allowed.toLowerCase(Locale.ROOT);

            if (host != null && (host.equals(allowedLower) || host.endsWith("." + allowedLower)))
            {
                return true;
            }

            // This fallback covers entries written as URL prefixes; it uses the entry as written,
            // so it is case-sensitive.
            if (url.startsWith(allowed))
            {
                return true;
            }

            i++;
        }

        return false;
    }

    /**
     * Starts only when the bar sits at 100, meaning no load is being shown, and ignores favicons,
     * asset paths and any URL containing google. The 10-second timer with 1-second ticks raises
     * the bar from 10 by about one point per second, then hides it and ends a pull-to-refresh. A
     * tick that finds the bar already hidden, as ProgressChromeClient leaves it at 100, cancels
     * the timer.
     */
    private void startProgressAnimation(String url)
    {
        if (progressBar.getProgress() == 100 && isAllowedHost(url)
                && !url.contains("favicon.ico") && !url.contains("/assets/") && !url.contains("google"))
        {
            progressBar.setProgress(10);
            progressBar.setVisibility(View.VISIBLE);

            new CountDownTimer(10000, 1000) {
                @Override
                public void onFinish()
                {
                    progressBar.setVisibility(View.GONE);

                    if (refreshLayout.isRefreshing())
                    {
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished)
                {
                    progressBar.setProgress(progressBar.getProgress() + 1);

                    if (progressBar.getVisibility() == View.GONE)
                    {
                        this.cancel();

                    }
                }
            }.start();
        }
    }

    /**
     * Called for every subresource, so the 100 check and filters in startProgressAnimation keep
     * one page from restarting the animation again and again.
     */
    @Override
    public void onLoadResource(WebView view, String url)
    {
        startProgressAnimation(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return openExternalUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        return openExternalUrl(request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        ApplicationStart application = (ApplicationStart)((MainActivity)context).getApplication();

        // Each page start stores the URL as a Crashlytics custom key, counts an impression and
        // passes the URL to adWrapper.showAdForRoute.
        if (application != null)
        {
            FirebaseCrashlytics firebaseInstance = FirebaseCrashlytics.getInstance();

            if (firebaseInstance != null)
            {
                firebaseInstance.setCustomKey("last_url", url);
            }

            application.countImpression();
            adWrapper.showAdForRoute(url);
        }

        // When offline, the requested URL is kept in pendingPayload and the no-internet page is
        // loaded instead; comparing with that page's URL stops its own onPageStarted from
        // redirecting again in a loop.
        if (!NetworkChangeReceiver.isNetworkConnected(context)
            && !url.equals(((MainActivity)context).getNoInternetUrl()))
        {
            ((MainActivity)context).pendingPayload = url;

            view.loadUrl(((MainActivity)context).getNoInternetUrl());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        long timeNow = System.currentTimeMillis();

        // Pending purchases are checked only when reviewState is 1 and lastTimestamp is zero or
        // more than 60 seconds old: at timeNow 100000, a stamp of 30000 passes and 50000 does not.
        if ((((MainActivity)context).lastTimestamp < (timeNow - 60000) || ((MainActivity)context).lastTimestamp == 0)
            && ((MainActivity)context).reviewState == 1)
        {
            BillingManager billing = BillingManager.getInstance(context, (MainActivity)context, (MainActivity)context);
            billing.checkPendingPurchases();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A non-empty cmpWebViewSync value is a consent update waiting for the page; it is sent
        // through __appInterface and then reset to empty, so each update is delivered once.
        String consentChanged = preferences.getString("cmpWebViewSync", "");

        if (!consentChanged.isEmpty())
        {
            view.evaluateJavascript("__appInterface('sendAppConsentToWebView', '" + consentChanged + "')", null);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cmpWebViewSync", "");
            editor.apply();
        }
    }
}
