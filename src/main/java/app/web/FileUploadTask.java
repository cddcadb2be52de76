/*
 * Uploads one local file to a URL as a multipart/form-data POST on a background thread and reports
 * the outcome to JavaScript in the WebView. setFileUri must be called before execute. The params
 * are the upload URL, the success callback name and the error callback name. On HTTP 200 the
 * response body is read and passed as a quoted string to the success callback; any other status or
 * any exception calls the error callback instead. Callbacks run through
 * MainActivity.runOnUiThread, so the context must be a MainActivity.
 */
package app.web;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.consent.RequestCodes;
import org.evbevex.web.MainActivity;

public class FileUploadTask extends AsyncTask
{
    private Context context;
    private WebView webView;
    private Uri fileUri;

    public FileUploadTask(Context context, WebView webView)
    {
        this.webView = webView;
        this.context = context;
    }

    // In AsyncTask the doInBackground() method is computed
    // in a separate (not the UI) thread. It is run separately
    // to avoid the UI thread being blocked
    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params array is cast to String[] and must hold at least three entries.
        return uploadFile((String[]) params);
    }

    protected String uploadFile(String... params)
    {
        final String lineEnd = "\r\n";
        final String twoHyphens = "--";
        final String boundary = "*****";
        // Read before the try so the catch block can still report errors; too few params throws
        // here, outside the try, and nothing is reported.
        final String errorCallback = params[2];

        try
        {
            // Tags this thread's socket traffic so network statistics attribute the upload to this
            // tag.
            TrafficStats.setThreadStatsTag(RequestCodes.UPLOAD_STATS_TAG);
            String text;

            String urlToConnect = params[0];
            final String successCallback = params[1];

            // Connect to the webservice
            URL url = new URL(urlToConnect);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            // The body is framed as --*****, the part header, a blank line, the file bytes, CRLF
            // and the closing --*****--.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream request = new DataOutputStream(httpURLConnection.getOutputStream());
            request.writeBytes(twoHyphens + boundary + lineEnd);
            // The part carries only the URI's last path segment as its filename and no
            // Content-Type of its own.
            request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + fileUri.getLastPathSegment() + "\"" + lineEnd);
            request.writeBytes(lineEnd);

            // Create a buffer of maximum size
            FileInputStream inStream = new FileInputStream(fileUri.getPath());
            // Copies the file in chunks of at most 1 MiB, sized from available(): a 3 MiB file
            // gives a 1 MiB buffer and three full reads, after which available() is 0, read asks
            // for 0 bytes, returns 0 and the loop ends; an empty file skips the loop.
            int maxBufferSize = 1024 * 1024;
            int bytesAvailable = inStream.available();
            int bytesToRead = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bytesToRead];

            // Read bytes from the input stream into buffer
            int bytesRead = inStream.read(buffer, 0, bytesToRead);

            while (bytesRead > 0)
            {
                request.write(buffer, 0, bytesRead);
                bytesAvailable = inStream.available();
                bytesToRead = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = inStream.read(buffer, 0, bytesToRead);
            }

            request.writeBytes(lineEnd);
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // getResponseCode completes the request; only exactly 200 counts as success, so other
            // 2xx statuses go to the error callback.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                StringBuilder stringBuilder = new StringBuilder();
                InputStream responseStream = new BufferedInputStream(httpURLConnection.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                String line;

                // readLine drops line breaks, so the lines are joined without separators, which
                // also keeps newlines out of the JavaScript literal built below.
                while ((line = responseStreamReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                text = stringBuilder.toString();
                responseStream.close();
                responseStreamReader.close();
            }
            else
            {
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The typeof guard turns a callback name with no matching page function
                        // into a silent no-op.
                        webView.loadUrl("javascript:if (typeof " + errorCallback + " == 'function') {" + errorCallback + "()}");
                    }
                });

                text = null;
            }

            httpURLConnection.disconnect();
            inStream.close();
            request.flush();
            request.close();

            // text is null only on the non-200 path, where the error callback has already been
            // queued.
            if (text != null)
            {
                // A final copy is needed for use inside the anonymous Runnable.
                final String responseBody = text;

                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Escape backslashes and quotes so the body stays inside the JavaScript string literal
                        webView.loadUrl("javascript:if (typeof " + successCallback + " == 'function') {" + successCallback + "('" + responseBody.replace("\\", "\\\\").replace("'", "\\'") + "')}");
                    }
                });
            }
        }
        catch (Exception exception)
        {
            ((MainActivity)context).runOnUiThread(new Runnable() {
                // Any failure, including a missing fileUri or an unreachable host, lands in this
                // handler and calls the error callback on the UI thread.
                @Override
                public void run() {
                    webView.loadUrl("javascript:if (typeof " + errorCallback + " == 'function') {" + errorCallback + "()}");
                }
            });

            exception.printStackTrace();
        }

        // Always returns null; results reach the page only through the JavaScript callbacks.
        return null;
    }

    /**
     * Must be called before execute, since the background thread reads this field; a null value
     * ends in the error callback.
     */
    public void setFileUri(Uri fileUri)
    {
        this.fileUri = fileUri;
    }
}
