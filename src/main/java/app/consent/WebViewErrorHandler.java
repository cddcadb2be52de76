package app.consent;

import hb.h_2;

import java.util.Locale;

import ya.a_2;
import za.c0_2;

final public class WebViewErrorHandler {
    public static final WebViewErrorHandler instance = new WebViewErrorHandler();
    public interface WebViewErrorAction { void onWebViewError(); }
    public interface OtherErrorAction { void onError(Exception e); }

    /**
     * The message is lowercased with Locale.ROOT so the matching does not vary with the device
     * locale. A null message is left null and skips every message test, so only the class-name
     * test applies.
     */
    private boolean isWebViewError(Exception e) {
        String m = e.getMessage();
        if (m != null) m = m.toLowerCase(Locale.ROOT);
        String n = c0_2.b(e.getClass()).a();

        return
        (n != null && h_2.v(n, "MissingWebViewPackageException", false, 2, null)) ||
        (m != null && h_2.v(m, "webview provider", false, 2, null)) ||
        (m != null && h_2.v(m, "no webview installed", false, 2, null)) ||
        (m != null && h_2.v(m, "cannot load webview", false, 2, null)) ||
        (m != null && h_2.v(m, "disablewebview", false, 2, null)) ||
        (m != null && h_2.v(m, "webview is disabled", false, 2, null)) ||
        (m != null && h_2.v(m, "error inflating class android.webkit.webview", false, 2, null));
    }

    /**
     * Returns false only for an exception classed as a WebView error. Success, or any other
     * exception after otherErrorAction runs, returns true.
     */
    public boolean runGuarded(
        a_2 codeBlock,
        WebViewErrorAction webViewErrorAction,
        OtherErrorAction otherErrorAction
    ) {
        try { codeBlock.b(); } catch (Exception e) {
            if (isWebViewError(e)) {
                webViewErrorAction.onWebViewError();
                return false;
            }
            otherErrorAction.onError(e);
        }
        return true;
    }

    private WebViewErrorHandler() { }
}
