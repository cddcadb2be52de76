/*
 * Moves the shared progress bar forward with the WebView's load progress and, at 100, hides it and
 * ends any pull-to-refresh spinner.
 */
package app.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.evbevex.web.MainActivity;

public class ProgressChromeClient extends WebChromeClient {

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    public ProgressChromeClient(Context context)
    {
        MainActivity activity = (MainActivity)context;

        progressBar = activity.getProgressBar();
        refreshLayout = activity.getSwipeRefreshLayout();
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        // Only increases are applied, so a lower report never undoes the animation from
        // AppWebViewClient: with the bar at 15, a report of 10 is ignored.
        if (progressBar.getProgress() < progress)
        {
            progressBar.setProgress(progress);

            if (progress == 100)
            {
                progressBar.setVisibility(View.GONE);

                if (refreshLayout.isRefreshing())
                {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    }
}
