/*
 * Plays one video given by Intent extras and maps remote-control keys to seeking, play/pause and
 * an exit dialog. On creation it records a history entry on the server. For users that LocalStore
 * does not mark as VIP, it also starts a once-per-second check that ends the activity with result
 * 3 once playback passes the trial. Only VIP users can seek, and each seek moves by a fixed share
 * of the duration. VideoEndDialog opens on back or when playback completes. The activity
 * implements the dialog's callbacks, and the showVideoEndDialog flag records whether the dialog is
 * open.
 */
package com.elvafen.dudutoy;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvafen.djbl.DuduPlayer;
import com.elvafen.djbl.LocalStore;
import com.elvafen.djbl.UrlManager;
import com.elvafen.djbl2.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoPlayerActivity extends Activity implements VideoEndDialog.OnClickListener {
    DuduPlayer duduPlayer;

    String uId = "";
    String sourceId = "";

    /**
     * True from a successful show until the dialog's onDismiss callback. onKeyDown uses it to
     * choose between opening the dialog and default back handling.
     */
    private boolean showVideoEndDialog = false;
    /**
     * Size of one seek step, as a percentage of the video duration.
     */
    private int seekPercent = 5;


    String TAG = "VideoPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // getStringExtra returns null for a missing extra; uId and sourceId are passed on to
        // UrlManager as they are.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        uId = getIntent().getStringExtra("uId");
        sourceId = getIntent().getStringExtra("sourceId");

        duduPlayer = findViewById(R.id.video_player);
        duduPlayer.setUp(url, false, title);
        duduPlayer.clickStartIcon();
        duduPlayer.setOnCompleteListener(new DuduPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Waits one second after completion, then shows the dialog with isComplete true,
                // which hides its continue button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVideoEndDialogComplete();
                            }
                        });
                    }
                }, 1000);

            }
        });

        // Fire-and-forget: both the response and any error are ignored, and the entry is sent on
        // every onCreate.
        addHistoryToWeb();

        // Non-VIP users get the trial timer, and for them seekBack and seekForward do nothing.
        if (!new LocalStore(this).getIsVip()) {
            initPayTimeTask();
            Toast.makeText(VideoPlayerActivity.this, "您还不是会员，您只可以试看30秒视频!并且不能快进", Toast.LENGTH_LONG).show();
        }

    }

    private void addHistoryToWeb() {
        UrlManager urlManager = new UrlManager();
        // Type 1 marks a history entry; the dialog passes 2 to the same builder when collecting.
        String requestUrl = urlManager.addCollectedStateUrl(uId, sourceId, 1);
        // A new queue for each call, separate from the dialog's queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(jsonObjectRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right are consumed even when seeking is not possible, so they never
                // reach default handling.
                if (duduPlayer.canSeek()) {
                    seekBack();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (duduPlayer.canSeek()) {
                    seekForward();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                playOrPause();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Pauses first; the dialog's dismiss and continue callbacks resume playback.
                duduPlayer.pause();
                if (!showVideoEndDialog) {
                    // On API 15 and below, back finishes at once without the dialog.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        showVideoEndDialog();
                    } else {
                        finish();
                    }

                    return true;
                } else {
                    // The dialog is already open, so returning false lets the system's default
                    // back handling run.
                    return false;
                }

            default:
                return false;

        }
    }

    private void playOrPause() {
        duduPlayer.playOrPause();
    }

    private void seekBack() {
        if (new LocalStore(VideoPlayerActivity.this).getIsVip()) {
            // With a duration of 200,000 ms, one step is 10,000 ms. From position 50,000 the
            // target is 40,000 * 1000 / 200,000 = 200 out of 1000; from 8,000 the result is 0.
            int seekCount = duduPlayer.getDuration() * seekPercent / 100;
            // The cast to long keeps the product with 1000 from overflowing int once a position
            // goes beyond about 2,147 seconds.
            int afterSeekPosition = duduPlayer.getCurrentPositionWhenPlaying() - seekCount > 0 ? (int) ((long) (duduPlayer.getCurrentPositionWhenPlaying() - seekCount) * 1000 / duduPlayer.getDuration()) : 0;

            // A result of 0 means the step would reach or pass the start, and then no seek happens
            // at all; the player does not jump to the beginning.
            if (afterSeekPosition > 0) {
                duduPlayer.seek(afterSeekPosition);
            }
        }
    }

    private void seekForward() {
        if (new LocalStore(VideoPlayerActivity.this).getIsVip()) {
            // With a duration of 200,000 ms and a step of 10,000 ms: from 150,000 the target is
            // 160,000 * 1000 / 200,000 = 800. From 195,000 the sum of 205,000 passes the duration,
            // so the result is 1000.
            int seekCount = duduPlayer.getDuration() * seekPercent / 100;
            int afterSeekPosition = (duduPlayer.getCurrentPositionWhenPlaying() + seekCount) > duduPlayer.getDuration() ? 1000 : (int) ((long) (duduPlayer.getCurrentPositionWhenPlaying() + seekCount) * 1000 / duduPlayer.getDuration());

            // 1000 stands for the end of the video; a step that would pass the end is dropped, not
            // clamped.
            if (afterSeekPosition < 1000) {
                duduPlayer.seek(afterSeekPosition);
            }
        }
    }

    private void showVideoEndDialog() {
        try {
            VideoEndDialog videoEndDialog = VideoEndDialog.getInstance(uId, sourceId, false);
            videoEndDialog.show(getFragmentManager(), "VideoEndDialog");
            showVideoEndDialog = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showVideoEndDialogComplete() {
        try {
            VideoEndDialog videoEndDialog = VideoEndDialog.getInstance(uId, sourceId, true);
            videoEndDialog.show(getFragmentManager(), "VideoEndDialog");
            showVideoEndDialog = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TimerTask task_pay;
    private Timer timer_pay;

    // Checks every second whether a non-VIP user has watched past the 30 second trial
    private void initPayTimeTask() {
        timer_pay = new Timer();
        task_pay = new TimerTask() {

            @Override
            public void run() {
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                int pos = duduPlayer.getCurrentPositionWhenPlaying();
                                // Integer division on milliseconds: 30,999 gives 30 and playback
                                // continues, while 31,000 gives 31 and ends the activity.
                                if (pos / 1000 > 30) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Result code 3 tells the caller that the trial limit
                                            // ended playback.
                                            setResult(3);
                                            finish();
                                        }
                                    });
                                }
                            }
                        };
                        handler.post(r);
                        Looper.loop();
                    }
                }.start();


            }
        };
        // Starts with no delay, then repeats every 1000 ms until onDestroy cancels it.
        timer_pay.schedule(task_pay, 0, 1000);

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (duduPlayer != null)
            duduPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (duduPlayer != null)
            duduPlayer.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the activity, so onResume never restarts this playback after a
        // stop.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unhooks the player callbacks before the player is released and set to null. The null
        // checks in onPause, onResume and the dialog callbacks guard against the null field.
        duduPlayer.setVideoAllCallBack(null);

        GSYVideoManager.releaseAllVideos();
        duduPlayer.onDestroy();
        duduPlayer = null;
        // Both are null for VIP users, who never start the trial check.
        if (timer_pay != null) {
            timer_pay.cancel();
        }
        if (task_pay != null) {
            task_pay.cancel();
        }
        task_pay = null;
        timer_pay = null;

        super.onDestroy();
    }


    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onDismiss() {
        showVideoEndDialog = false;
        if (duduPlayer != null)
            duduPlayer.play();
    }

    @Override
    public void onContinuePlay() {
        if (duduPlayer != null)
            duduPlayer.play();
    }
}
