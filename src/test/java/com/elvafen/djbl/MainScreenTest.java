/*
 * Drives DjblMainActivity under Robolectric, with Commplatform's paid state and init code set per
 * test. It covers the page URL the screen loads, the user it registers, init failures that are
 * reported and closed by a dialog, and the H5Play JavaScript bridge that opens the player and pay
 * screens. It also covers how results from those screens refresh or reload the page. started waits
 * for start-up to settle before a test goes on.
 */
package com.elvafen.djbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.AuthResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

public class MainScreenTest extends JobsBase {
    static final String PAGE = "http://203.0.113.10:56251/h5v2/tribeapp_test/index.html";

    static DjblMainActivity started() {
        DjblMainActivity activity = Robolectric.buildActivity(DjblMainActivity.class).setup().get();
        // Start-up counts as done only when the page has loaded and the addUser request has
        // reached the server.
        waitFor(() -> page(activity).getLastLoadedUrl() != null && received("a=addUser"));
        return activity;
    }

    static DjblMainActivity.AndroidToJs bridge(Activity activity) {
        return (DjblMainActivity.AndroidToJs) page(activity).getJavascriptInterface("H5Play");
    }

    @Test
    public void unpaidStartLoadsPageWithUserAndRegistersUser() {
        DjblMainActivity activity = started();
        // The loaded URL adds is_vip and uid to the page address as a query, and the same values
        // are saved to LocalStore.
        assertEquals(PAGE + "?is_vip=false&uid=10000001", page(activity).getLastLoadedUrl());
        assertFalse(store().getIsVip());
        assertEquals("10000001", store().getUserId());
        assertTrue(received("c=DuduApi&a=addUser&uid=10000001"));
        // A link to the page itself with an extra query stays in the WebView (false), while a
        // foreign host returns true.
        assertFalse(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), PAGE + "?tab=2"));
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), "http://example.com/"));
    }

    @Test
    public void paidStartKeepsVip() {
        Commplatform.setPaid(true);
        DjblMainActivity activity = started();
        assertEquals(PAGE + "?is_vip=true&uid=10000001", page(activity).getLastLoadedUrl());
        assertTrue(store().getIsVip());
        assertEquals("已订购", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initFailureIsReportedAndItsDialogClosesTheScreen() {
        // Codes and expected report texts pair by index. The last code has no text of its own, so
        // its report ends with the code itself.
        int[] codes = {-23002, -9991, -9990, -7};
        String[] messages = {"初始化失败，网络超时", "初始化失败，无网络", "初始化异常，强制退出", "初始化失败，其他错误：-7"};
        for (int i = 0; i < codes.length; i++) {
            Commplatform.setInitCode(codes[i]);
            String message = messages[i];
            DjblMainActivity activity = Robolectric.buildActivity(DjblMainActivity.class).setup().get();
            // Each failure is awaited by its exact message, because the error log is not cleared
            // between loop passes.
            waitFor(() -> server.errors.stream().anyMatch(error -> message.equals(error.get("error_message"))));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(activity.isFinishing());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            assertEquals(null, page(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void answerWithoutProductIsReported() throws Exception {
        DjblMainActivity activity = started();
        AuthResult result = new AuthResult("", "p");
        result.productInfos = new AuthResult.ProductInfo[0];
        // getBuyProductId is private, so reflection calls it with an answer that holds an empty
        // product list.
        Method getBuyProductId = DjblMainActivity.class.getDeclaredMethod("getBuyProductId", AuthResult.class);
        getBuyProductId.setAccessible(true);
        getBuyProductId.invoke(activity, result);
        waitFor(() -> server.errors.size() == 1);
        // The report carries the current user id after the message.
        assertEquals("计费失败，未检测到产品列表，用户ID:10000001", server.errors.get(0).get("error_message"));
        assertEquals("没有检测到产品列表,不能发起计费!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageBridge() {
        DjblMainActivity activity = started();
        DjblMainActivity.AndroidToJs h5 = bridge(activity);
        // play opens the player with the page's url, title and sourceId, plus the stored user id
        // as uId.
        h5.play("http://v/1.mp4", "Title", "s1");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.elvafen.dudutoy.VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v/1.mp4", play.getStringExtra("url"));
        assertEquals("Title", play.getStringExtra("title"));
        assertEquals("10000001", play.getStringExtra("uId"));
        assertEquals("s1", play.getStringExtra("sourceId"));
        h5.pay("http://back");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("10000001", pay.getStringExtra("userId"));
        assertEquals("hcdjblby025@201", pay.getStringExtra("buyProductId"));
        assertTrue(h5.getScreenWidth() > 0);
        // -1 is the unpaid VIP state here, and it matches the value jsAuth sends back through
        // onAuthResult.
        assertEquals(-1, h5.getVipState());
        assertEquals("10000001", h5.getUserId());
        h5.jsAuth();
        // jsAuth answers through evaluated JavaScript after a delay, so the test waits for the
        // call.
        waitFor(() -> "javascript:onAuthResult(-1)".equals(page(activity).getLastEvaluatedJavascript()));
        h5.exit();
        shadowOf(Looper.getMainLooper()).idle();
        // In the exit dialog the positive button keeps the screen open and the negative button
        // finishes it.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        h5.exit();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundTripsRefreshThePageAndPayingReloadsItsBackUrl() {
        Commplatform.setPaid(true);
        DjblMainActivity activity = started();
        activity.onBackPressed();
        // Back is forwarded to the page's onBack function instead of closing the screen.
        assertEquals("javascript:onBack()", page(activity).getLastEvaluatedJavascript());
        bridge(activity).play("http://v/1.mp4", "T", "s1");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("javascript:myrefresh()", page(activity).getLastEvaluatedJavascript());
        // An OK result from the player only refreshes the page and opens nothing else.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Clearing the stored flag first shows that the pay result sets is_vip=true again, both in
        // the reloaded URL and in LocalStore.
        store().saveIsVip(false);
        bridge(activity).pay("http://h/p?is_vip=false&x=1");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> page(activity).getLastLoadedUrl().startsWith("http://h/"));
        // The back URL's existing is_vip=false is replaced in place by is_vip=true, and
        // &uid=10000001 is appended at the end.
        assertEquals("http://h/p?is_vip=true&x=1&uid=10000001", page(activity).getLastLoadedUrl());
        assertTrue(store().getIsVip());

        bridge(activity).pay("http://h/q?uid=7");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> page(activity).getLastLoadedUrl().startsWith("http://h/q"));
        // A back URL that already has a uid keeps it and only gains &is_vip=true at the end.
        assertEquals("http://h/q?uid=7&is_vip=true", page(activity).getLastLoadedUrl());
    }

    @Test
    public void trialOverOpensThePayScreenAndOnlyAPagePayReloads() {
        DjblMainActivity activity = started();
        bridge(activity).play(PlayerTest.URL, "T", "s5");
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The media runs 60 seconds and the user is not a VIP, so the 30 second trial ends first.
        Activity player = PlayerTest.player(play, 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(player::isFinishing);
        // Result code 3 is how the player reports that the trial ran out.
        assertEquals(3, shadowOf(player).getResultCode());

        shadowOf(activity).receiveResult(play, 3, null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("hcdjblby025@201", pay.getStringExtra("buyProductId"));
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A pay opened by the end of a trial leaves the page as first loaded, and no back URL is
        // reloaded.
        assertEquals(PAGE + "?is_vip=false&uid=10000001", page(activity).getLastLoadedUrl());
        bridge(activity).pay("http://h/p");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Commplatform is unpaid here, so the reloaded back URL carries is_vip=false.
        assertEquals("http://h/p&is_vip=false&uid=10000001", page(activity).getLastLoadedUrl());
    }
}
