/*
 * Downloads a URL into a file on a background thread and reports the outcome to the page in a
 * WebView by running named JavaScript callbacks. onPreExecute builds a progress dialog with Open
 * and Abort buttons. downloadFile shows that dialog once the response headers are read, publishes
 * progress in KiB through onProgressUpdate and updateProgress, and on Android Q and later copies
 * the finished file into MediaStore. The callback names, savedPath, hasError and canceled are
 * shared between the worker thread and UI-thread runnables, and showResult reads them when the
 * task finishes.
 */
package app.web;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import streams.StreamUtils;

import app.consent.RequestCodes;

import org.evbevex.web.MainActivity;
import org.evbevex.web.R;

public class FileDownloadTask extends AsyncTask {
    /**
     * Must be a MainActivity, because every UI update casts it to call runOnUiThread.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Names of page-side JavaScript functions, taken from args[1] and args[2] and spliced into
     * javascript: URLs; the typeof guard skips a name that is not a function on the page.
     */
    private String successCallback = null;
    private String errorCallback = null;
    /**
     * Full path of the written file; it is set before any bytes are written and is read by the
     * Open button.
     */
    private String savedPath = null;
    /**
     * Set on the UI thread by the download's error path; showResult then skips the success
     * callback and leaves Open disabled.
     */
    private boolean hasError = false;
    /**
     * Set by Abort before it closes the streams, so the exception this causes in the worker is not
     * reported as a second, 'error' callback.
     */
    private boolean canceled = false;
    /**
     * Limits the dialog set-up inside downloadFile to one run per task.
     */
    private boolean started = false;
    /**
     * Public and exposed by getters, so the Abort handler on the UI thread can close them and
     * break a blocked read.
     */
    public InputStream inputStream;
    public OutputStream outputStream;


    public FileDownloadTask(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    /**
     * Copies the finished file into shared storage through MediaStore, choosing the Images, Video
     * or Downloads collection by MIME type; audio types are not copied. For example, 'photo.jpg'
     * maps to image/jpeg and goes to Images, while a name with no extension gives "" and goes to
     * Downloads. Any failure is printed and swallowed, so the download is still reported as a
     * success.
     */
    private void saveToMediaStore(String path, String filename, File filePath) {
        String mimetype = getMimeType(filename);
        ContentResolver resolver = this.context.getContentResolver();
        if (mimetype.contains("image")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Audio.Media.MIME_TYPE, mimetype);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            // IS_PENDING=1 keeps the new row hidden from other apps until the copy below is
            // complete.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            try {
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                InputStream inputStream = new FileInputStream(filePath);
                OutputStream outputStream = resolver.openOutputStream(uri);
                StreamUtils.copy(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
                values.clear();
                // Clearing the values and setting IS_PENDING back to 0 publishes the row once its
                // bytes are in place.
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mimetype.contains("video")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Audio.Media.MIME_TYPE, mimetype);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            try {
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                InputStream inputStream = new FileInputStream(filePath);
                OutputStream outputStream = resolver.openOutputStream(uri);
                StreamUtils.copy(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!mimetype.contains("audio")) {
            // other file e.g. a pdf; audio files are not copied
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Audio.Media.MIME_TYPE, mimetype);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            try {
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                InputStream inputStream = new FileInputStream(filePath);
                OutputStream outputStream = resolver.openOutputStream(uri);
                StreamUtils.copy(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips everything up to the last '/' or '\'. When the name has neither, both indexes are -1
     * and the whole name is kept; 'a/b\c.pdf' gives 'c.pdf'. '.' and '..' become "", which
     * downloadFile treats as no usable name.
     */
    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Returns "" when there is no dot after the first character, e.g. "file" or ".bashrc".
     * Otherwise it returns the platform map's lookup, or "" when the map has no type for it.
     */
    private String getMimeType(String filename) {
        String mimeType = "";
        int extensionPosition = filename.lastIndexOf('.');
        if (extensionPosition > 0) {
            String extension = filename.substring(extensionPosition + 1);
            if (extension.length() > 0) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }
        }
        return mimeType != null ? mimeType : "";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the execute arguments to downloadFile, which reads them in order as the URL,
        // the success callback name and the error callback name.
        return this.downloadFile((String[])params);
    }

    protected String downloadFile(String... args) {
        try {
            // Stored first so the catch block can name the error callback even when opening the
            // URL fails.
            this.successCallback = args[1];
            this.errorCallback = args[2];
            URL url = new URL(args[0]);

            URLConnection connection = url.openConnection();
            // Tags this thread's socket traffic for network usage accounting before the connection
            // is opened.
            TrafficStats.setThreadStatsTag(RequestCodes.THREAD_STATS_TAG);
            connection.connect();
            // The fallback name is everything after the last '/' of the URL, query included, so a
            // URL ending in '/files/report.pdf?v=2' gives 'report.pdf?v=2'.
            String filename = args[0].substring(args[0].lastIndexOf('/') + 1);
            // -1 when the server sends no length; the dialog then spins instead of showing a bar,
            // and no progress is published.
            final int fileLength = connection.getContentLength();
            String disposition = connection.getHeaderField("Content-Disposition");
            if (disposition != null && disposition.length() > 0) {
                // A header of exactly the form attachment; filename="dir/a.pdf" is reduced to
                // dir/a.pdf and then to its base name a.pdf. Any other header text passes to
                // baseName whole, and an empty result keeps the URL-derived name.
                String dispositionName = baseName(disposition.replaceAll("attachment; filename=\"(.*)\"", "$1"));
                if (dispositionName.length() > 0) {
                    filename = dispositionName;
                }
            }
            if (!this.started) {
                this.started = true;
                final String finalFilename = filename;
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog belongs to the UI thread, so its size and message are set
                        // there. Sizes are in KiB: a length of 5,000,000 bytes gives a maximum of
                        // 4882. Open stays disabled until showResult, while Abort is enabled.
                        if (fileLength == -1) {
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        } else {
                            progressDialog.setMax(fileLength/1024);
                        }
                        progressDialog.setMessage(context.getString(R.string.saving) + finalFilename);
                        progressDialog.show();
                        Button button = progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (button != null) {
                            button.setEnabled(false);
                        }
                        button = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                });
            }
            // The earlier connection only supplied headers; the body is read through a second
            // stream opened from the same URL.
            this.inputStream = new BufferedInputStream(url.openStream(), 8192);
            String outputPath;
            File file = null;
            // On Q and later the file is written to the app's own external files directory and
            // copied into MediaStore afterwards. Below Q it goes straight to the public Downloads
            // directory, and file stays null because only the Q branch uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputPath = this.context.getExternalFilesDir(null).toString();
                file = new File(this.context.getExternalFilesDir(null), filename);
            } else {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            }
            // Set before the output is opened, so the Open button and the MediaStore copy both use
            // this exact path.
            this.savedPath = outputPath + "/" + filename;
            this.outputStream = new FileOutputStream(this.savedPath);
            // Each read returns at most 1 KiB and may return fewer bytes, so consecutive progress
            // values often repeat; updateProgress filters those repeats.
            byte[] buf = new byte[1024];
            int read;
            long total = 0;
            while ((read = inputStream.read(buf)) != -1) {
                // An abort before the stream was open closed nothing, so it ends the download here.
                if (isCancelled()) throw new InterruptedIOException();
                total = total + read;
                if (fileLength != -1) {
                    // The cast applies to total before the division, so 3,500,000 bytes read gives
                    // 3417, the same KiB unit as the maximum set above.
                    publishProgress(new Integer[]{(int)total/1024});
                }
                this.outputStream.write(buf, 0, read);
            }
            // Both streams are closed before the MediaStore copy, so the copy reads a complete
            // file.
            this.outputStream.flush();
            this.outputStream.close();
            this.inputStream.close();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveToMediaStore(this.savedPath, filename, file);
            }
        } catch (Exception e) {
            // Closing the streams from Abort makes the read or write throw. canceled stops that
            // exception from being reported as an error, since Abort already sent 'canceled'.
            if (!canceled) {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports 'error' to the page, keeps Open disabled and sets hasError so
                        // that showResult sends no success callback.
                        webView.loadUrl("javascript:if (typeof " + errorCallback + " == 'function') {" + errorCallback + "('" + "error" + "')}");
                        Button button = progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (button != null) {
                            button.setEnabled(false);
                        }
                        hasError = true;
                    }
                });
            }
        }
        // Always null, so showResult passes the literal text 'null' to the success callback.
        return null;
    }

    /**
     * Null until downloadFile opens the stream; Abort's empty catch absorbs the exception from
     * closing a null stream.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Only reached when the task was not cancelled, because after cancel AsyncTask delivers
        // onCancelled instead.
        this.showResult((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Kept for the Abort listener, where this would refer to the listener itself.
        final FileDownloadTask task = this;
        ((MainActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPreExecute already runs on the UI thread, so runOnUiThread runs this at once
                // and the dialog exists before doInBackground starts; downloadFile only shows it
                // later.
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(context.getString(R.string.download));
                progressDialog.setMessage(context.getString(R.string.save_file_in_download));
                progressDialog.setProgress(0);
                // Open resolves the MIME type from the saved path's extension and shares the file
                // with a read grant through the FileProvider authority formed from the package
                // name plus '.provider'. No extension or an unknown type does nothing; when no app
                // handles the type, a toast shows the saved path instead.
                progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, context.getString(R.string.open_file), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (savedPath != null && savedPath.length() > 0) {
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File file = new File(savedPath);
                            int extensionPosition = savedPath.lastIndexOf('.');
                            String extension = null;
                            if (extensionPosition > 0) {
                                extension = savedPath.substring(extensionPosition + 1);
                            }
                            if (extension != null && extension.length() > 0) {
                                String mimeType = mime.getMimeTypeFromExtension(extension);
                                if (mimeType != null && mimeType.length() > 0) {
                                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, mimeType);
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Toast toast = Toast.makeText(context, context.getString(R.string.saved_as) + ":" + savedPath, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            }
                        }
                    }
                });
                // Abort tells the page 'canceled', then sets canceled before cancelling so the
                // worker's resulting exception stays silent. cancel(true) interrupts the worker,
                // and closing both streams fails a read that is blocked on the network.
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.abort), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:if (typeof " + errorCallback + " == 'function') {" + errorCallback + "('" + "canceled" + "')}");
                            }
                        });
                        try {
                            canceled = true;
                            task.cancel(true);
                            task.getInputStream().close();
                            task.getOutputStream().close();
                        } catch (Exception e) { }
                    }
                });
            }
        });
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        this.updateProgress((Integer[])values);
    }

    /**
     * Last KiB value shown. It is null until the first update, so the first value is always
     * applied.
     */
    private Integer lastProgress;

    protected void showResult(final String result) {
        ((MainActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces Abort with Close. Setting a View listener bypasses the dialog's own
                // button handling, so the abort listener no longer runs and dismiss has to be
                // called explicitly.
                Button button = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
                if (button != null) {
                    button.setText(context.getString(R.string.close));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                        }
                    });
                    button.setEnabled(true);
                }
                // On success only, the page gets the result and Open becomes usable; after an
                // error both stay as the error path left them.
                if (!hasError) {
                    webView.loadUrl("javascript:if (typeof " + successCallback + " == 'function') {" + successCallback + "('" + result + "')}");
                    progressDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(true);
                }
            }
        });
    }

    protected void updateProgress(Integer... progress) {
        // Skips the dialog call when the value equals the last one shown, because 1 KiB reads
        // often leave the KiB count unchanged.
        if (lastProgress!= null && progress != null && progress[0] != null && lastProgress.intValue() == progress[0].intValue()) {
            return;
        }
        lastProgress = progress[0];
        progressDialog.setProgress(progress[0]);
    }
}
