/*
 * Checks that a plain launcher start loads the portal's start address with JavaScript enabled and
 * the app bridge registered.
 */
package org.evbevex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @Test
    public void launcherStartLoadsThePortalWithTheBridge() {
        MainActivity activity = AppHarness.start();

        assertEquals("https://www.teamportal.example", shadowOf(AppHarness.webView(activity)).getLastLoadedUrl());
        // The instanceof check also fails when no interface named app was registered, because null
        // is not an instance.
        assertTrue(AppHarness.bridge(activity) instanceof WebAppInterface);
        assertTrue(AppHarness.webView(activity).getSettings().getJavaScriptEnabled());
    }
}
