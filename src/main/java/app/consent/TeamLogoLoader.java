/*
 * Fetches the team logo list for this device, caches each logo through ImageCache, and loads a
 * cached logo by team ID. downloadTeamLogos expects a "teamLogos" object that maps team IDs to
 * image URLs. Each logo is saved twice, under the URL's file name and under the team ID, both
 * ending in ".png". loadLogo reads the copy named by teamId, which must be set first or it throws
 * NullPointerException.
 */
package app.consent;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamLogoLoader {
    public Context context;
    public Integer teamId;
    private String deviceId;

    public TeamLogoLoader(Context context) {
        this.context = context;
        // Read once at construction and sent with every fetch.
        this.deviceId = DeviceInfo.getValue(context, DeviceInfoKey.DEVICE_ID);
    }

    public Bitmap loadLogo() {
        ImageCache imageCache = new ImageCache(context);
        return imageCache.loadBitmap(teamId.toString() + ".png");
    }

    public void downloadTeamLogos() {
        try {
            ResourceClient client = new ResourceClient();
            JSONObject result = client.fetchResources(deviceId);
            if (result == null) return;

            // An empty reply object ends the run, and a missing "teamLogos" key throws, which the
            // catch below absorbs.
            if (result.length() == 0) return;
            JSONObject teamLogos = result.getJSONObject("teamLogos");

            ImageCache imageCache = new ImageCache(context);

            JSONArray teamIds = teamLogos.names();
            for (int i = 0; i < teamIds.length(); i++) {
                String teamId = teamIds.getString(i);
                String url = teamLogos.getString(teamId);

                // Stale copies are deleted first, so the check below treats them as missing and
                // downloads them again.
                imageCache.deleteIfStale(imageCache.fileNameFromUrl(url) + ".png");
                imageCache.deleteIfStale(teamId + ".png");

                // Downloads when either copy is missing or unreadable. Example: {"7":
                // ".../crest.png"} gives "crest.png" and "7.png".
                if(imageCache.loadBitmap(imageCache.fileNameFromUrl(url) + ".png") == null
                || imageCache.loadBitmap(teamId + ".png") == null) {
                    imageCache.url = url;
                    Bitmap bitmap = imageCache.downloadBitmap();
                    if (bitmap != null) {
                        // If either save fails, both files are removed, so a logo stays cached as
                        // a pair or not at all. With short-circuiting, a failed first save skips
                        // the second one.
                        if(
                            !imageCache.saveBitmap(imageCache.fileNameFromUrl(url) + ".png", bitmap) ||
                            !imageCache.saveBitmap(teamId + ".png", bitmap)
                        ) {
                            imageCache.deleteFile(imageCache.fileNameFromUrl(url) + ".png");
                            imageCache.deleteFile(teamId + ".png");
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
