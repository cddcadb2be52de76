/*
 * Stores bitmaps as PNG files in the app's private files directory, reads them back, downloads a
 * bitmap from the url field, and removes files older than thirty days. Failures are swallowed:
 * loading and downloading give null, saving and deleting give false, and deleteIfStale does
 * nothing. url must be set before downloadBitmap is called.
 */
package app.consent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ImageCache {
    public Context context;
    public String url;

    public ImageCache(Context context) {
        this.context = context;
    }

    public void deleteIfStale(String fileName) {
        try {
            File file = context.getFileStreamPath(fileName);
            // A missing file is not readable, so nothing is deleted for it.
            if (file.canRead()) {
                Date lastModified = new Date(file.lastModified());
                // 30 days is 2,592,000,000 ms. The long literal 30L keeps this product from
                // overflowing int, whose maximum is 2,147,483,647.
                Date thirtyDaysAgo =
                    new Date(new Date().getTime() - 30L * 24 * 60 * 60 * 1000);
                if (lastModified.before(thirtyDaysAgo)) {
                    deleteFile(fileName);
                }
            }
        } catch (Exception ex) {
        }
    }

    public Boolean deleteFile(String fileName) {
        try {
            File file = context.getFileStreamPath(fileName);
            return file.delete();
        } catch (Exception ex) {
            return false;
        }
    }

    public Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        try {
            URLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so null here can mean a bad
            // image as well as a failed request.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return bitmap;
    }

    /**
     * Keeps the text after the last "/" and cuts it at the last ".", e.g. "logos/team.v2.png"
     * becomes "team.v2". A URL without "/" keeps its whole string.
     */
    public String fileNameFromUrl(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.lastIndexOf(".") >= 0) name = name.substring(0, name.lastIndexOf("."));
        return name;
    }

    public Bitmap loadBitmap(String fileName) {
        Bitmap bitmap = null;

        try {
            File file = context.getFileStreamPath(fileName);
            FileInputStream fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (Exception ex) {
        }

        return bitmap;
    }

    public boolean saveBitmap(String fileName, Bitmap bitmap) {
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
