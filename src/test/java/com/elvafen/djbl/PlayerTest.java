/*
 * Exercises both video player screens: the dudutoy VideoPlayerActivity built on DuduPlayer, and
 * the djbl one built on a VideoView. The tests cover history logging, the 30 second trial for
 * non-VIP users, pausing, VIP seeking in 5% steps, the seek bar's clamp, time text, and completion
 * and error handling. They also cover the end dialog's continue, exit and favourite buttons.
 * Playback is moved by advancing the main looper clock with idleFor, and server replies are
 * awaited with waitFor. favourites lets a test change server state behind a screen.
 */
package com.elvafen.djbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.NetworkDispatcher;
import com.elvafen.djbl2.R;
import com.elvafen.dudutoy.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;

public class PlayerTest extends JobsBase {
    static final String URL = "http://203.0.113.10/video.mp4";

    static Intent playIntent(Class<?> player, String sourceId) {
        return new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("url", URL).putExtra("title", "T").putExtra("uId", "u1").putExtra("sourceId", sourceId);
    }

    /** Starts the player that the main screen opens, on a media of the given length. */
    static VideoPlayerActivity player(Intent intent, int duration) {
        // The media length has to be registered before the screen starts, so the shadow player
        // reports it on prepare; the 0 means no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return (VideoPlayerActivity) started(Robolectric.buildActivity(VideoPlayerActivity.class, intent));
    }

    static VideoPlayerActivity player(String sourceId) {
        return player(playIntent(VideoPlayerActivity.class, sourceId), 60000);
    }

    static long volleyThreads() {
        // Counts live Volley network dispatcher threads. Each started request queue owns some, and
        // they end when that queue stops.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    static void idleFor(int seconds) {
        // Advancing the main looper's clock also advances playback, which the position checks rely
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int image(View view, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icons can be
        // compared by id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static DialogFragment endDialog(Activity activity) {
        // Idling first commits the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("VideoEndDialog");
    }

    /** Runs the dialog's favourite button once its state has come from the server. */
    static void collect(DialogFragment dialog, String title) {
        waitFor(() -> title.equals(text(dialog.getView(), R.id.collect_title)));
        dialog.getView().findViewById(R.id.collect_video).performClick();
    }

    /** Changes user u1's favourites on the server, behind the screen's back. */
    static void favourites(String action, String sourceId) throws IOException {
        // Reaches the server directly on the port held in http.proxyPort, so any open dialog's
        // favourite state is now out of date.
        new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort")
                + "/index.php?m=Home&c=DuduApi&a=" + action + "&type=2&uid=u1&source_id=" + sourceId).openStream().close();
    }

    @Test
    public void playsRecordsHistoryPausesAndResumes() {
        VideoPlayerActivity activity = player("s7");
        DuduPlayer duduPlayer = activity.findViewById(R.id.video_player);
        // Opening the player logs a watch-history entry with type=1 for the user and source.
        waitFor(() -> received("a=upWatchCollectLog&type=1&uid=u1&source_id=s7"));
        assertEquals("您还不是会员，您只可以试看30秒视频!并且不能快进", ShadowToast.getTextOfLatestToast());
        // 60000 ms shows as 01:00.
        assertEquals("01:00", text(activity.getWindow().getDecorView(), R.id.duration_text));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // A non-VIP user cannot seek, so the seek container stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seek_container).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        // Centre toggles pause, and the position at pause must hold while 10 seconds of clock
        // pass.
        int paused = duduPlayer.getCurrentPositionWhenPlaying();
        assertEquals(R.drawable.btn_icon_right, image(duduPlayer, R.id.dudu_start_btn));
        idleFor(10);
        assertEquals(paused, duduPlayer.getCurrentPositionWhenPlaying());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        assertEquals(R.drawable.btn_icon_stop, image(duduPlayer, R.id.dudu_start_btn));
        idleFor(5);
        // After resuming, 5 seconds of clock add 5000 ms, within 100 ms.
        assertEquals(paused + 5000, duduPlayer.getCurrentPositionWhenPlaying(), 100);
    }

    @Test
    public void vipSeeksFivePercentThreeSecondsLater() {
        store().saveIsVip(true);
        VideoPlayerActivity activity = player("s7");
        DuduPlayer duduPlayer = activity.findViewById(R.id.video_player);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        idleFor(10);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_container).getVisibility());
        // Progress is in tenths of a percent: 10000 of 60000 ms gives 166, and one right press
        // adds 50 (5%), giving 216.
        assertEquals(216, seekBar.getProgress());
        // The jump is deferred, so playback is still at 10000 ms while the seek container shows.
        assertEquals(10000, duduPlayer.getCurrentPositionWhenPlaying(), 100);
        waitFor(() -> activity.findViewById(R.id.seek_container).getVisibility() == View.INVISIBLE);
        // Once the container hides, the seek lands at 216/1000 of 60000 ms, which is 12960 ms.
        assertEquals(12960, duduPlayer.getCurrentPositionWhenPlaying(), 100);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // Left subtracts 50 from 216, and 166/1000 of 60000 ms is 9960 ms.
        assertEquals(166, seekBar.getProgress());
        waitFor(() -> activity.findViewById(R.id.seek_container).getVisibility() == View.INVISIBLE);
        assertEquals(9960, duduPlayer.getCurrentPositionWhenPlaying(), 100);
    }

    @Test
    public void vipSeeksInAVideoLongerThanHalfAnHour() {
        store().saveIsVip(true);
        VideoPlayerActivity activity = player(playIntent(VideoPlayerActivity.class, "s7"), 3000000);
        DuduPlayer duduPlayer = activity.findViewById(R.id.video_player);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        View seekContainer = activity.findViewById(R.id.seek_container);
        // seek takes progress directly: 800/1000 of 3000000 ms is 2400000 ms.
        duduPlayer.seek(800);
        waitFor(() -> seekContainer.getVisibility() == View.INVISIBLE);
        assertEquals(2400000, duduPlayer.getCurrentPositionWhenPlaying(), 100);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // The step stays 50 on this 50 minute media, so right moves 800 to 850, which is 2550000
        // ms.
        assertEquals(850, seekBar.getProgress());
        waitFor(() -> seekContainer.getVisibility() == View.INVISIBLE);
        assertEquals(2550000, duduPlayer.getCurrentPositionWhenPlaying(), 100);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        assertEquals(800, seekBar.getProgress());
    }

    @Test
    public void seekBarClampsAndTimeText() {
        VideoPlayerActivity activity = player("s7");
        DuduPlayer duduPlayer = activity.findViewById(R.id.video_player);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        seekBar.setProgress(1000);
        // Progress is clamped to 10..990, that is 1% to 99%, and the percent text is the progress
        // divided by ten.
        assertEquals(990, seekBar.getProgress());
        assertEquals("99%", text(duduPlayer, R.id.percent_text));
        seekBar.setProgress(0);
        assertEquals(10, seekBar.getProgress());
        assertEquals("1%", text(duduPlayer, R.id.percent_text));
        // Partial seconds are dropped, so 59999 ms gives 00:59, and an hour field appears when
        // there are hours: 3723000 ms is 1 h 2 min 3 s.
        assertEquals("00:59", duduPlayer.convertLongTimeToStr(59999));
        assertEquals("01:02:03", duduPlayer.convertLongTimeToStr(3723000));
    }

    @Test
    public void completionOpensEndDialogWithoutContinue() {
        store().saveIsVip(true);
        VideoPlayerActivity activity = player("s7");
        // One second past the 60 second end makes sure completion has fired, and the end dialog
        // then has no continue button.
        idleFor(61);
        DialogFragment dialog = endDialog(activity);
        assertEquals(View.INVISIBLE, dialog.getView().findViewById(R.id.continue_play).getVisibility());
    }

    @Test
    public void errorShowsNoticeAndCompletesButMinus10000IsIgnored() {
        store().saveIsVip(true);
        VideoPlayerActivity activity = player("s7");
        DuduPlayer duduPlayer = activity.findViewById(R.id.video_player);
        idleFor(5);
        // Error -10000 is ignored: playback runs on and reaches 6000 ms after 6 seconds, and no
        // end dialog appears.
        duduPlayer.onError(-10000, 0);
        idleFor(1);
        assertEquals(null, endDialog(activity));
        assertEquals(6000, duduPlayer.getCurrentPositionWhenPlaying(), 100);
        // Error 1 shows a toast and, a second later, the end dialog without continue.
        duduPlayer.onError(1, 0);
        assertEquals("播放器发生错误，请退出播放!", ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertEquals(View.INVISIBLE, endDialog(activity).getView().findViewById(R.id.continue_play).getVisibility());
    }

    @Test
    public void endDialogFavourites() throws IOException {
        VideoPlayerActivity activity = player("s8");
        // Back opens the end dialog, which asks the server whether s8 is already a favourite.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        DialogFragment dialog = endDialog(activity);
        // Each collect waits for the title to match the last reply before clicking, so add and
        // remove alternate.
        collect(dialog, "加入收藏");
        collect(dialog, "取消收藏");
        assertTrue(received("a=upWatchCollectLog&type=2&uid=u1&source_id=s8"));
        // Icons checked right after a click still show the state from the reply before it:
        // selected after the add, default after the remove.
        assertEquals(R.drawable.btn_icon_add_selected, image(dialog.getView(), R.id.collect_icon));
        collect(dialog, "加入收藏");
        assertTrue(received("a=delWatchCollectLog&type=2&uid=u1&source_id=s8"));
        assertEquals(R.drawable.btn_icon_add_default, image(dialog.getView(), R.id.collect_icon));
        waitFor(() -> "取消收藏".equals(text(dialog.getView(), R.id.collect_title)));
        // The favourite is removed on the server behind the dialog. The dialog's next remove then
        // fails, shows a failure toast and keeps its title.
        favourites("delWatchCollectLog", "s8");
        dialog.getView().findViewById(R.id.collect_video).performClick();
        waitFor(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消收藏", text(dialog.getView(), R.id.collect_title));
    }

    /** Both end dialogs, closed before the favourite state has come, drop the answer and stop their queues. */
    @Test
    public void endDialogClosedBeforeItsAnswer() throws InterruptedException {
        // One player of each version runs on the same source, so both end dialogs are checked.
        Activity[] players = {player("s9"), started(Robolectric.buildActivity(com.elvafen.djbl.VideoPlayerActivity.class,
                playIntent(com.elvafen.djbl.VideoPlayerActivity.class, "s9")))};
        waitFor(() -> received("a=upWatchCollectLog&type=1&uid=u1&source_id=s9"));
        // Baseline Volley thread count, taken before any dialog creates its queue.
        long threads = volleyThreads();
        for (Activity activity : players) {
            for (int i = 0; i < 2; i++) {
                // Clearing the log lets each pass wait for its own isCollect request.
                server.requests.clear();
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                activity.getFragmentManager().executePendingTransactions();
                DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VideoEndDialog");
                // Continue closes the dialog at once, before the favourite reply can come back.
                dialog.getView().findViewById(R.id.continue_play).performClick();
                activity.getFragmentManager().executePendingTransactions();
                waitFor(() -> received("a=isCollect&uid=u1&source_id=s9"));
                // The real sleep gives the reply time to arrive. Idling then delivers it to the
                // closed dialog, which must ignore it.
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The thread count falling back to the baseline shows that each closed dialog stopped its
        // queue.
        waitFor(() -> volleyThreads() <= threads);
    }

    @Test
    public void backPausesAndEndDialogContinuesClosesOrExits() throws InterruptedException {
        store().saveIsVip(true);
        VideoPlayerActivity activity = player("s7");
        DuduPlayer duduPlayer = activity.findViewById(R.id.video_player);
        // Back pauses playback and opens the end dialog, and the position must hold while the
        // dialog shows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        DialogFragment dialog = endDialog(activity);
        int paused = duduPlayer.getCurrentPositionWhenPlaying();
        idleFor(5);
        assertEquals(paused, duduPlayer.getCurrentPositionWhenPlaying());
        // Continue resumes playback, so 5 more seconds add 5000 ms.
        dialog.getView().findViewById(R.id.continue_play).performClick();
        idleFor(5);
        assertEquals(paused + 5000, duduPlayer.getCurrentPositionWhenPlaying(), 100);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Dialog again = endDialog(activity).getDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A back press straight after the dialog opens leaves it showing.
        again.dispatchKeyEvent(back);
        assertTrue(again.isShowing());
        // The wait is real time through Thread.sleep. After 2.1 s a second back press closes the
        // dialog and playback resumes.
        Thread.sleep(2100);
        again.dispatchKeyEvent(back);
        assertFalse(again.isShowing());
        paused = duduPlayer.getCurrentPositionWhenPlaying();
        idleFor(5);
        assertEquals(paused + 5000, duduPlayer.getCurrentPositionWhenPlaying(), 100);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        endDialog(activity).getView().findViewById(R.id.exit_play).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherVersionPlayerPlaysThroughItsViewAndBackOpensItsDialog() throws IOException {
        // s11 is made a favourite on the server first, so this dialog opens showing the remove
        // title.
        favourites("upWatchCollectLog", "s11");
        Activity activity = started(Robolectric.buildActivity(com.elvafen.djbl.VideoPlayerActivity.class,
                playIntent(com.elvafen.djbl.VideoPlayerActivity.class, "s11")));
        // This version plays the intent's URL through its VideoView.
        assertEquals(URL, shadowOf((VideoView) activity.findViewById(R.id.bd_player)).getVideoPath());
        assertEquals("您还不是会员，您只可以试看30秒视频!并且不能快进", ShadowToast.getTextOfLatestToast());
        waitFor(() -> received("a=upWatchCollectLog&type=1&uid=u1&source_id=s11"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        DialogFragment dialog = endDialog(activity);
        // Back opens this package's own VideoEndDialog.
        assertTrue(dialog instanceof com.elvafen.djbl.VideoEndDialog);
        collect(dialog, "取消收藏");
        waitFor(() -> "加入收藏".equals(text(dialog.getView(), R.id.collect_title)));
        dialog.getView().findViewById(R.id.exit_play).performClick();
        assertTrue(activity.isFinishing());
    }
}
