/*
 * Shared integer codes for activity results, permissions and traffic-stats tags, kept in one place
 * so the values stay distinct.
 */
package app.consent;

public abstract class RequestCodes {
    public static int FILE_CHOOSER_REQUEST_CODE = 10000;
    public static int UPLOAD_STATS_TAG = 10001;
    public static int THREAD_STATS_TAG = 10004;
    public static int TRAFFIC_STATS_TAG = 10005;
    public static int CONTACTS_PERMISSION_REQUEST_CODE = 10006;
    public static int REQUEST_CODE_10007 = 10007;
}
