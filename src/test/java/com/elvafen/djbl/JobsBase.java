/*
 * Common base for the Robolectric tests. One AppServer is started lazily and kept for the whole
 * run. Before each test its request and error logs are emptied and Commplatform is set to unpaid
 * with init code 0. Screens opened through started are torn down after the test. The static
 * helpers wait on the main looper, press dialog buttons, search logged requests and reach a
 * screen's WebView.
 */
package com.elvafen.djbl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elvafen.djbl2.R;
import com.sdk.commplatform.Commplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Shared by the job tests: one server replacement for the run, the SDK stand-in unpaid, waiting on replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsBase {
    static AppServer server;
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUpHost() throws IOException {
        if (server == null) {
            // The server is started once and kept in a static field, so later tests reuse the same
            // server and port.
            server = AppServer.start();
        }
        server.requests.clear();
        server.errors.clear();
        Commplatform.setPaid(false);
        Commplatform.setInitCode(0);
    }

    /** Starts a screen, to be closed after the test, so that its timers stop with it. */
    static Activity started(ActivityController<? extends Activity> controller) {
        screens.add(controller);
        controller.setup();
        // Idling runs the work the screen posted while starting, so callers get a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Ten second deadline. The condition is checked before the deadline on each pass, so a
        // condition that turns true at the last poll still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling on each pass delivers callbacks that other threads posted to the main thread,
            // and most conditions depend on those.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean received(String part) {
        // Synchronized on the list because server threads append to it while tests read it.
        synchronized (server.requests) {
            return server.requests.stream().anyMatch(url -> url.contains(part));
        }
    }

    static WebView webView(Activity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.webview_container)).getChildAt(0);
    }

    static ShadowWebView page(Activity activity) {
        return shadowOf(webView(activity));
    }

    static LocalStore store() {
        return new LocalStore(RuntimeEnvironment.getApplication());
    }
}
