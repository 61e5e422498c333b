/*
 * Covers the second main screen, MainActivity from the dudutoy package. It loads the same kind of
 * page URL from its own hosts and registers the user. A loading animation runs and the WebView
 * stays invisible until onPageFinished. Its H5Play bridge opens the player and PayActivity through
 * play and pay.
 */
package com.elvafen.djbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elvafen.djbl2.R;
import com.elvafen.dudutoy.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherMainScreenTest extends JobsBase {
    @Test
    public void loadingAnimationRunsUntilThePageHasLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView loading = activity.findViewById(R.id.loading_anim);
        // The animation must already be running once setup returns, before any page load.
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
        waitFor(() -> page(activity).getLastLoadedUrl() != null && received("a=addUser"));
        String url = page(activity).getLastLoadedUrl();
        assertEquals("http://203.0.113.1:56251/h5v2/tribeapp_test/index.html?is_vip=false&uid=10000001", url);
        assertTrue(received("http://203.0.113.1:56199/index.php?m=Home&c=DuduApi&a=addUser&uid=10000001"));
        WebView webView = webView(activity);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // The test calls onPageFinished itself to trigger the swap from the animation to the page.
        page(activity).getWebViewClient().onPageFinished(webView, url);
        assertFalse(((AnimationDrawable) loading.getDrawable()).isRunning());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Same rule as the other main screen: the page with extra query stays in the WebView,
        // while a foreign host does not.
        assertFalse(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, url + "&tab=2"));
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/"));

        MainActivity.AndroidToJs h5 = (MainActivity.AndroidToJs) page(activity).getJavascriptInterface("H5Play");
        h5.play("http://v/1.mp4", "T", "s1");
        assertEquals(com.elvafen.dudutoy.VideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        h5.pay("http://back");
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
