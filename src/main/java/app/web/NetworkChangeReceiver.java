/*
 * Reloads the WebView when a custom network-state broadcast arrives and a network is connected or
 * connecting. If the WebView is on the activity's no-internet page, it loads the stored
 * pendingPayload URL and clears it, or loads a fixed start page when none is stored. If the
 * WebView has loaded nothing yet, it loads the start page.
 */
package app.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.evbevex.web.MainActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private WebView webView;
    private Context context;

    public NetworkChangeReceiver(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * False when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("org.evbevex.web.action.networkStateChanged")) {
            // Uses the constructor's context, which must be a MainActivity, rather than the one
            // passed to onReceive.
            if (isNetworkConnected(this.context) && webView.getUrl() != null && webView.getUrl().equals(((MainActivity)this.context).getNoInternetUrl())) {
                if (((MainActivity)this.context).pendingPayload != null) {
                    webView.loadUrl(((MainActivity)this.context).pendingPayload);
                    ((MainActivity)this.context).pendingPayload = null;
                } else {
                    webView.loadUrl("https://www.teamportal.example");
                }
            } else if (isNetworkConnected(this.context) && webView.getUrl() == null) {
                webView.loadUrl("https://www.teamportal.example");
            }
        }
    }
}
