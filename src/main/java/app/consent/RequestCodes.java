package app.consent;

/**
 * Each code must stay distinct so that returned results can be told apart.
 */
public abstract class RequestCodes {
    public static int REQUEST_CODE_10000 = 10000;
    public static int REQUEST_CODE_10001 = 10001;
    public static int REQUEST_CODE_10004 = 10004;
    public static int REQUEST_CODE_10005 = 10005;
    public static int REQUEST_CODE_10006 = 10006;
    public static int REQUEST_CODE_10007 = 10007;
}
