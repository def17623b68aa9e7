/*
 * Robolectric tests of the privacy-policy screen. Online, it loads a fixed policy URL into its
 * WebView, shows a loading dialog from the first resource load until the page finishes, and its
 * toolbar up arrow finishes the activity. Offline, it shows a toast and loads nothing.
 */
package com.midevex.autocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void onlineLoadsThePolicyWithALoadingDialog() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_web);
        assertEquals("Privacy-policy", toolbar.getTitle());

        WebView web = activity.findViewById(R.id.webvw_show);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://policy.example/privacy.html", url);
        // Robolectric's WebView does not fetch pages, so the client callbacks are called by hand
        // in the order a real load would use.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, url);
        // onPageFinished must dismiss the same dialog instance that onLoadResource showed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());

        // The up arrow is found by type among the toolbar's children, and clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the up arrow
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsToastAndLoadsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // Offline is set before the activity is built, so the check during start-up sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
        // If no URL was ever loaded, the shadow reports null.
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webvw_show)).getLastLoadedUrl());
    }
}
