/*
 * Runs a block of code and sorts any exception it throws into WebView-availability failures and
 * everything else, then calls the matching action. An exception counts as a WebView failure when
 * its Kotlin simple class name contains "MissingWebViewPackageException", or its lowercased
 * message contains one of six fixed phrases. Access goes through the single shared instance.
 */
package app.consent;

import java.util.Locale;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

final public class WebViewErrorHandler {
    public static final WebViewErrorHandler instance = new WebViewErrorHandler();
    public interface WebViewErrorAction { void onWebViewError(); }
    public interface OtherErrorAction { void onError(Exception e); }

    private boolean isWebViewError(Exception e) {
        String m = e.getMessage();
        // Locale.ROOT keeps lowercasing independent of the device language, so the lowercase
        // phrases below still match.
        if (m != null) m = m.toLowerCase(Locale.ROOT);
        // The simple name is null for anonymous classes, which is why the check below guards it.
        String n = Reflection.getOrCreateKotlinClass(e.getClass()).getSimpleName();

        // The false argument turns case-insensitive matching off, which is why the message was
        // lowercased first. Each check is a substring match.
        return
        (n != null && StringsKt.contains(n, "MissingWebViewPackageException", false)) ||
        (m != null && StringsKt.contains(m, "webview provider", false)) ||
        (m != null && StringsKt.contains(m, "no webview installed", false)) ||
        (m != null && StringsKt.contains(m, "cannot load webview", false)) ||
        (m != null && StringsKt.contains(m, "disablewebview", false)) ||
        (m != null && StringsKt.contains(m, "webview is disabled", false)) ||
        (m != null && StringsKt.contains(m, "error inflating class android.webkit.webview", false));
    }

    public boolean runGuarded(
        Function0 codeBlock,
        WebViewErrorAction webViewErrorAction,
        OtherErrorAction otherErrorAction
    ) {
        // Only Exception is caught, so Errors thrown by the block propagate to the caller.
        try { codeBlock.invoke(); } catch (Exception e) {
            if (isWebViewError(e)) {
                webViewErrorAction.onWebViewError();
                return false;
            }
            otherErrorAction.onError(e);
        }
        // true is returned both after a clean run and after a non-WebView exception has gone to
        // otherErrorAction; only a WebView failure gives false.
        return true;
    }

    private WebViewErrorHandler() { }
}
