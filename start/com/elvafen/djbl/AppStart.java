/*
 * The start. Robolectric is this app's host, and this does the host's part and no more: it starts the server
 * replacement (whose start points the JVM's http proxy at it), launches the launcher that the manifest names as
 * Android would, lets its start-up finish, and prints what the app did. It sets no purchase.
 * Run by the README's start command; no default test run picks it up.
 */
package com.elvafen.djbl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.elvafen.djbl2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webview_container)).getChildAt(0));
        long end = System.currentTimeMillis() + 10000;
        while ((page.getLastLoadedUrl() == null || server.requests.isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Launched: " + launcher.getName());
        System.out.println("Page loaded: " + page.getLastLoadedUrl());
        System.out.println("Server received: " + server.requests);
        for (Toast toast : shadowOf(app).getShownToasts()) {
            System.out.println("Toast: " + ReflectionHelpers.getField(toast, "mText"));
        }
        server.stop();
    }
}
