/*
 * Customizes GSYVideoPlayer's standard player with its own layout, a percentage seek bar and
 * simpler state screens. Callers drive playback through play, pause, playOrPause and seek. seek
 * only moves the bar and restarts a one-shot Timer; that timer task later turns the bar position
 * into milliseconds and calls seekTo on the UI thread. The library calls the changeUiTo methods as
 * its state changes; they show or hide the shared views, fill the duration label, throttle the
 * buffering screen and fire the completion listener on both completion and error. The Context must
 * be an Activity, because the timer task and the toast helper cast it to post work to the UI
 * thread, and onDestroy must come last since it clears every view and the timer.
 */
package com.elvafen.djbl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvafen.djbl2.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import moe.codeest.enviews.ENDownloadView;

public class DuduPlayer extends StandardGSYVideoPlayer {
    ImageView startBtn;
    ImageView loading;
    LinearLayout seekContainer;
    TextView durationText;
    TextView percentText;
    SeekBar seekBar;
    /**
     * Frame animation started once in initLoadingAnimation and stopped in onDestroy.
     */
    AnimationDrawable animationDrawable;
    OnCompleteListener onCompleteListener;
    Context context;
    /**
     * Wall-clock milliseconds of the latest seek call; the timer task compares the time of its own
     * run against this stamp.
     */
    private long currentTime = 0;
    /**
     * Set true by seek and cleared each time buffering starts.
     */
    private boolean isSeeked = false;
    /**
     * Limits the buffering notice to one toast per player instance.
     */
    private boolean isNoticed = false;
    /**
     * The Timer thread is kept and reused across seeks; only the current task is cancelled and
     * replaced.
     */
    TimerTask timerTask ;
    Timer timer ;
    String TAG  = "DuduPlayer";
    /**
     * Epoch milliseconds of the previous buffering callback; because it starts at 0, the first
     * callback always passes the 1500 ms check and draws the buffering screen.
     */
    long lastBufferingTime = 0;
    /**
     * True from a buffering callback until the next playing screen; pausing does not clear it.
     */
    boolean isBuffering = false;
    /**
     * Called from changeUiToCompleteShow and also from changeUiToError, so a listener gets the
     * same call for a finished video and for an error.
     */
    public interface OnCompleteListener{
        void onComplete();
    }

    public DuduPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before playback can complete or fail, since both of those paths call the
     * listener without a null check.
     */
    public void setOnCompleteListener(OnCompleteListener onCompleteListener)
    {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Hands the library a whole-percent progress; a zero duration is divided as 1 so the division
     * cannot throw. Example: position 30000 ms of 120000 ms gives 30000*100/120000 = 25.
     */
    @Override
    protected void setTextAndProgress(int secProgress) {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        int progress = position * 100 / (duration == 0 ? 1 : duration);
        setProgressAndTime(progress, secProgress, position, duration);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.context = context;
        mDismissControlTime = 200;
        startBtn = findViewById(R.id.dudu_start_btn);
        loading = findViewById(R.id.loading_anim);
        seekContainer = findViewById(R.id.seek_container);
        durationText = findViewById(R.id.duration_text);
        percentText = findViewById(R.id.percent_text);
        seekBar = findViewById(R.id.seek_bar);
        // A range of 0-1000 gives 0.1% steps; positions passed to seek() and the timer's
        // millisecond conversion both use this scale.
        seekBar.setMax(1000);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division shows whole percents: progress 537 displays 53%.
                int percent = progress /10;
                percentText.setText(percent  + "%");
                // Clamps the thumb to 10..990, that is 1%..99%. setProgress re-enters this
                // listener with the clamped value, which writes the same label, so the text ends
                // at 1% or 99%.
                if (progress <= 0) {
                    seekBar.setProgress(10);
                    percentText.setText("1%");
                }
                if (progress >= 1000) {
                    seekBar.setProgress(990);
                    percentText.setText("99%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        videoOptimize(); //视频缓存优化
        initLoadingAnimation();
        // Schedules a first run of the seek task three seconds after construction, before any
        // seek() call.
        initTimer();

        // Turns off the library's Debuger logging, the switch that the printfLog calls in the
        // changeUi methods go through.
        Debuger.disable();
    }

    /**
     * Builds a list of player options, each under category 1 with a key and value, and hands the
     * whole list to the shared GSYVideoManager singleton rather than to this view.
     */
    private void videoOptimize()
    {
        List<VideoOptionModel> list = new ArrayList<>();
        //视频类型优化
        VideoOptionModel videoOptionModel = new VideoOptionModel(1, "allowed_media_types", "video");
        list.add(videoOptionModel);
        //开启mediacode
        VideoOptionModel mediaCodeOpen = new VideoOptionModel(1, "mediacodec", 1);
        list.add(mediaCodeOpen);
        //关闭videotoolbox
        VideoOptionModel videoToolBoxOpen = new VideoOptionModel(1, "videotoolbox", 0);
        list.add(videoToolBoxOpen);
        //设置超时
        VideoOptionModel videoOptionTimeOut = new VideoOptionModel(1,"timeout", 20 * 1000);
        list.add(videoOptionTimeOut);
        //设置缓存
        VideoOptionModel videoBufferSize = new VideoOptionModel(1,"buffer_size", 1316);
        list.add(videoBufferSize);
        //设置缓存
        VideoOptionModel videoInfbuf = new VideoOptionModel(1,"infbuf", 1);
        list.add(videoInfbuf);
        //设置分析时长
        VideoOptionModel videoAnalyzedura = new VideoOptionModel(1,"analyzemaxduration", 100);
        list.add(videoAnalyzedura);
        //刷新数据包
        VideoOptionModel videoFlushpackets = new VideoOptionModel(1,"flush_packets", 1);
        list.add(videoFlushpackets);

        GSYVideoManager.instance().setOptionModelList(list);
    }
    /**
     * The cast only works if R.drawable.loading_animation is an animation-list; the animation
     * keeps running until onDestroy stops it.
     */
    private void initLoadingAnimation() {
        loading.setImageResource(R.drawable.loading_animation);
        animationDrawable = (AnimationDrawable) loading.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void clickStartIcon() {
        super.clickStartIcon();

    }

    @Override
    public int getLayoutId() {
        return R.layout.du_du_player;
    }
    /**
     * Takes a position on the bar's 0-1000 scale, not milliseconds. Returns while preparing or
     * before the duration is known, which is the same test canSeek exposes, and does nothing
     * unless playing. Each call stamps currentTime, cancels the pending task and schedules a new
     * one, so a burst of calls applies only the last bar position, three seconds after the final
     * call.
     */
    public void seek(int position)
    {
        if (mCurrentState == CURRENT_STATE_PREPAREING || getDuration() == 0) return;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            seekContainer.setVisibility(VISIBLE);
            // setProgress runs the clamp listener, so 0 becomes 10 and 1000 becomes 990 before the
            // timer reads the bar.
            seekBar.setProgress(position);
            currentTime = Calendar.getInstance().getTimeInMillis();
            cancelTimer();
            initTimer();
            isSeeked = true;
        }
    }
    /**
     * Creates the Timer lazily and schedules a single run 3000 ms out; the run does not repeat.
     * The task switches to the UI thread through the Activity because seekTo and view changes
     * belong on that thread.
     */
    private void initTimer()
    {
        if (timer == null) timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Activity activity = (Activity)context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long myCurrentTime = Calendar.getInstance().getTimeInMillis();
                        if ((myCurrentTime - currentTime) > 3) {
                            int position = seekBar.getProgress();
                            // The long cast keeps duration * progress from overflowing int: a
                            // 600000 ms video at bar 250 seeks to 600000*250/1000 = 150000 ms.
                            position = (int) ((long) getDuration() * position / 1000);
                            seekTo(position);
                            // Hiding the container here closes the overlay that seek() opened.
                            seekContainer.setVisibility(INVISIBLE);
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask , 3000);

    }
    /**
     * True exactly when seek() would pass its first guard; it does not check whether the player is
     * playing.
     */
    public boolean canSeek()
    {
        return !(mCurrentState == CURRENT_STATE_PREPAREING || getDuration() == 0);
    }
    /**
     * Leaves the Timer alive so initTimer can schedule on it again; only onDestroy cancels the
     * Timer itself.
     */
    private void cancelTimer()
    {
        if (timerTask != null) timerTask.cancel();
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);

    }

    /**
     * Goes straight to startPlayLogic instead of showing any dialog.
     */
    @Override
    protected void showWifiDialog() {
        startPlayLogic();
    }

    /**
     * Shows the top and bottom bars, keeps the start button hidden, and refreshes the start image
     * and pause cover. The lock icon appears only in fullscreen with locking enabled, the rule
     * every screen here uses except buffering.
     */
    @Override
    protected void changeUiToPauseShow(){
        Debuger.printfLog("changeUiToPauseShow");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        //最后展示
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
        updatePauseCover();
    }
    /**
     * Splits milliseconds into hours, minutes and seconds, pads each to two digits and drops the
     * hour part when it is zero. Example: 3725000 ms is 1 h, 2 min, 5 s, giving 01:02:05; 65000 ms
     * gives 01:05.
     */
    public String convertLongTimeToStr(long time)
    {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;

        long hour = time / hh;
        long minute = (time - hh * hour) / mi;
        long second = (time - hh * hour - mi * minute) / ss;

        String strHour =  hour < 10 ? "0" + hour : ""+ hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;

        return hour > 0 ? strHour + ":" + strMinute + ":" + strSecond : strMinute + ":" + strSecond;
    }
    /**
     * Clears isBuffering, hides every overlay and writes the formatted total duration into the
     * label each time playing resumes.
     */
    @Override
    protected void changeUiToPlayingShow() {
        Debuger.printfLog("changeUiToPlayingShow");
        isBuffering = false;
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        durationText.setText(convertLongTimeToStr(getDuration()));
        //最后展示
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    /**
     * Same bars as the pause screen, but the thumbnail layer is visible and no pause cover is
     * drawn.
     */
    @Override
    protected void changeUiToNormal() {
        Debuger.printfLog("changeUiToNormal");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        updateStartImage();
        //最后展示
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
    }

    /**
     * Shows the thumbnail screen and calls onCompleteListener, which must already be set because
     * it is called without a null check.
     */
    @Override
    protected void changeUiToCompleteShow() {
        Debuger.printfLog("changeUiToCompleteShow");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        onCompleteListener.onComplete();
        //最后展示
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }
    /**
     * Posts the toast through the Activity's UI thread so it can be called from any thread;
     * context must still hold the Activity, which onDestroy clears.
     */
    private void Toast(String msg)
    {
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context , msg , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An error whose what is -10000 is neither passed to super.onError nor logged; every other
     * code goes to super first and is then logged.
     */
    @Override
    public void onError(int what, int extra) {
        // 错误码 -10000 不交给父类处理
        if (what != -10000) {

            super.onError(what, extra);
            Log.d(TAG, "what:" + what + "extra:" + extra);
        }
    }

    /**
     * Besides the error toast, it calls the same completion listener as a finished video, so
     * callers receive errors as completion.
     */
    @Override
    protected void changeUiToError() {
        Debuger.printfLog("changeUiToError");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        //最后展示
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
        Toast("播放器发生错误，请退出播放!");
        onCompleteListener.onComplete();
    }

    /**
     * Draws the buffering screen only when more than 1500 ms have passed since the previous
     * buffering callback. lastBufferingTime is updated on every call, so calls at t, t+1000,
     * t+2000 and t+4000 redraw only at t and t+4000. The flags below change on every call either
     * way.
     */
    @Override
    protected void changeUiToPlayingBufferingShow() {
        Date date = new Date();
        long currentBufferingTime = date.getTime();
        Debuger.printfLog("changeUiToPlayingBufferingShow,lastBufferingTime" + currentBufferingTime);
        if ((currentBufferingTime - lastBufferingTime) > 1500) {
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
            setViewShowState(mLoadingProgressBar, VISIBLE);
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
            setViewShowState(mBottomProgressBar, INVISIBLE);
            setViewShowState(mLockScreen, GONE);
            //最后展示
            if (mLoadingProgressBar instanceof ENDownloadView) {
                ENDownloadView enDownloadView = (ENDownloadView) mLoadingProgressBar;
                if (enDownloadView.getCurrentState() == 0) {
                    enDownloadView.start();
                }
            }
        }
        isSeeked = false;
        lastBufferingTime = currentBufferingTime;
        isBuffering = true;
        // The notice toast appears on the first buffering event only, for the life of this
        // instance.
        if (!isNoticed) {
            Toast("提示！视频在缓冲过程中,请不要做其他任何操作,以免发生异常!");
            isNoticed = true;
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
    }
    /**
     * Toggles only between playing and paused; in any other state, including buffering, it does
     * nothing. If the manager throws, the exception is printed and the state and icon stay as they
     * were.
     */
    public void playOrPause()//切换播放与暂停
    {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            try {
                getGSYVideoManager().pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
                startBtn.setImageResource(R.drawable.btn_icon_right);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (mCurrentState == CURRENT_STATE_PAUSE)
        {
            try {
                getGSYVideoManager().start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                startBtn.setImageResource(R.drawable.btn_icon_stop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Resumes only from the paused state; any other state is left unchanged.
     */
    public void play()
    {
        if (mCurrentState == CURRENT_STATE_PAUSE)
        {
            try {
                getGSYVideoManager().start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                startBtn.setImageResource(R.drawable.btn_icon_stop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Unlike playOrPause, this also pauses while the library reports the buffering-start state.
     */
    public void pause()
    {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            try {
                getGSYVideoManager().pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
                startBtn.setImageResource(R.drawable.btn_icon_right);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Call last: it stops the animation, cancels the Timer and its task, and nulls every view, the
     * listener and the context, so seek, play, pause and the changeUi methods must not be reached
     * afterward.
     */
    public void onDestroy()
    {
        startBtn = null;
        loading = null;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        animationDrawable = null;
        onCompleteListener = null;
        seekContainer = null;
        seekBar = null;
        durationText = null;
        percentText = null;
        context = null;
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
        timer = null;
        timerTask = null;
    }

    public boolean isBuffering() {
        return isBuffering;
    }
}
