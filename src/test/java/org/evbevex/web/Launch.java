/*
 * Starts MainActivity as a device would, from the launcher or from the link passed in the link
 * system property, and prints the resulting screen instead of asserting anything. For a link, it
 * resolves a browsable VIEW intent against the manifest, builds the matching activity, and takes
 * the intent that activity started, which then starts MainActivity. It then prints the loaded URL,
 * the names of all registered JavaScript interfaces, and the visible view tree of the content view
 * and of any dialog still showing.
 */
package org.evbevex.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host here, Robolectric, and prints what the screen holds:
 * mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=https://www.teamportal.example/team/7]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        String link = System.getProperty("link");
        Intent intent;
        if (link == null || link.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // As Android would: the link opens the activity whose filter takes it, which forwards it.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity returns null when no activity in the package accepts the link, and
            // reading activityInfo then throws.
            String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
            System.out.println("link opens: " + target);
            // setup() lets the forwarder's onCreate call startActivity. Robolectric records that
            // intent instead of launching it, and getNextStartedActivity hands it back, or null if
            // none was started.
            Activity forwarder = Robolectric.buildActivity(activityClass(target), view).setup().get();
            intent = shadowOf(forwarder).getNextStartedActivity();
        }
        System.out.println("starts: " + intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("loaded page: " + shadowOf(webView).getLastLoadedUrl());
        // Reads the shadow's private javascriptInterfaces map by reflection, so every registered
        // name is listed, not only app.
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(webView), "javascriptInterfaces");
        System.out.println("JavaScript bridge: " + String.join(", ", bridges.keySet()));
        System.out.println("views:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Leaf views, views
     * with text, and views with an id are printed; unnamed layout groups are left out, but their
     * children are still walked one indent level deeper.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        if (!(view instanceof ViewGroup) || !text.isEmpty() || view.getId() != View.NO_ID) {
            // Only ids that are set and positive are turned into a name.
            String id = view.getId() != View.NO_ID && view.getId() > 0 ? " #" + safeName(view) : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
