/*
 * Runs both PayActivity versions and the two unsubscribe screens against Commplatform's paid flag.
 * Each pay screen sends a CreatOrder request for the given user, stores the VIP flag from the
 * outcome and finishes itself, showing a toast only on success. pay starts a screen with a user
 * and a product id and waits until it finishes.
 */
package com.elvafen.djbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elvafen.djbl2.R;
import com.sdk.commplatform.Commplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends JobsBase {
    static Activity pay(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("userId", "u6").putExtra("buyProductId", "hcdjblby025@201");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Each pay screen closes itself when done, so finishing marks the end of its work.
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void paidOrderKeepsVipAndCloses() {
        Commplatform.setPaid(true);
        pay(PayActivity.class);
        assertTrue(received("c=Api&a=CreatOrder&uid=u6"));
        assertTrue(store().getIsVip());
        assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrderClearsVipAndCloses() {
        // The flag is set first, so the test shows that an unpaid outcome clears it rather than
        // leaving it unchanged.
        store().saveIsVip(true);
        pay(PayActivity.class);
        assertTrue(received("c=Api&a=CreatOrder&uid=u6"));
        assertFalse(store().getIsVip());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void otherVersionPayScreenInitsThenPays() {
        Commplatform.setPaid(true);
        pay(com.elvafen.dudutoy.PayActivity.class);
        assertTrue(received("c=Api&a=CreatOrder&uid=u6"));
        assertTrue(store().getIsVip());
    }

    @Test
    public void unsubscribeScreensToastOnlyWhenAccepted() {
        for (Class<? extends Activity> screen : java.util.List.of(TestUnsubscribe.class, com.elvafen.dudutoy.TestUnsubscribe.class)) {
            for (boolean paid : new boolean[]{false, true}) {
                Commplatform.setPaid(paid);
                // Resetting drops toasts from the previous pass, so a null text means this pass
                // showed none.
                ShadowToast.reset();
                Activity activity = Robolectric.buildActivity(screen).setup().get();
                activity.findViewById(R.id.unsubscribe).performClick();
                // An always-true condition just idles the main looper once, which delivers the
                // click's results.
                waitFor(() -> true);
                assertEquals(paid ? "取消订购平台已受理" : null, ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
