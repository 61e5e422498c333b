/*
 * Plays the video given by the url and title extras, logs a history entry to the server, and, when
 * the LocalStore VIP flag is false, starts a one-second repeating timer and shows a notice about
 * the trial limit. The back key opens VideoEndDialog. showVideoEndDialog tracks whether the dialog
 * is up and is cleared through the dialog's onDismiss callback, while exit from the dialog
 * finishes the activity. onStop finishes the activity, so moving to the background ends the
 * session, and onDestroy cancels the timer.
 */
package com.elvafen.djbl;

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
import com.boredream.bdvideoplayer.BDVideoView;
import com.elvafen.djbl2.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoPlayerActivity extends Activity implements VideoEndDialog.OnClickListener
{
    String  uId = "";
    String  sourceId = "";

    /**
     * Set to true only after show returns without throwing, and cleared in onDismiss. While it is
     * true, onKeyDown returns false for back.
     */
    private boolean showVideoEndDialog = false; //返回键弹出的dialog是否正在显示
    private int seekPercent = 5;
    String TAG = "VideoPlayerActivity";
    BDVideoView bdVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        String videoUrl = getIntent().getStringExtra("url");
        String videoTitle = getIntent().getStringExtra("title");
        // uId and sourceId are passed on to both the history URL and the dialog.
        uId = getIntent().getStringExtra("uId");
        sourceId = getIntent().getStringExtra("sourceId");

        bdVideoView = findViewById(R.id.bd_player);

        VideoInfo info = new VideoInfo(videoTitle, videoUrl);
        bdVideoView.startPlayVideo(info);

        addHistoryToWeb();

        LocalStore localStore = new LocalStore(this);
        if (!localStore.getIsVip())
        {
            initPayTimeTask();
            Toast.makeText(VideoPlayerActivity.this,"您还不是会员，您只可以试看30秒视频!并且不能快进",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 添加播放记录到web
     */
    private void addHistoryToWeb()
    {
        // Type 1 selects history. Each call builds its own request queue, and nothing is done with
        // the reply or an error.
        String requestUrl = new UrlManager().addCollectedStateUrl(uId,sourceId,1);
        RequestQueue queue = Volley.newRequestQueue(VideoPlayerActivity.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (!showVideoEndDialog)
                {
                    // ICE_CREAM_SANDWICH_MR1 is API 15. Above it, back opens the dialog; on API 15
                    // and below, it finishes directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                        showVideoEndDialog();
                    else
                        finish();
                }
                else
                {
                    handled = false;
                }
                break;
            // These cases leave handled at true, so the keys are consumed.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // 方向键和确认键被拦截，不做处理
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    // 播放结束,dialog
    private void showVideoEndDialog()
    {
        try
        {
            // Passing false keeps the continue button visible; showVideoEndDialogComplete passes
            // true to hide it.
            VideoEndDialog dialog = VideoEndDialog.getInstance(uId,sourceId,false);
            dialog.show(getFragmentManager(), "VideoEndDialog");
            showVideoEndDialog = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 播放结束,dialog
    private void showVideoEndDialogComplete()
    {
        try
        {
            VideoEndDialog dialog = VideoEndDialog.getInstance(uId,sourceId,true);
            dialog.show(getFragmentManager(), "VideoEndDialog");
            showVideoEndDialog = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initPayTimeTask()
    {
        // Called only for users without the VIP flag, so both timer fields stay null otherwise.
        timer_pay = new Timer();
        task_pay = new TimerTask() {
            @Override
            public void run() {

                // Each tick starts a new thread that prepares its own Looper, so the Handler
                // created there can be built off the main thread.
                new Thread()
                {
                    public void run()
                    {
                        Looper.prepare();
                        new Handler().post(new Runnable(){
                            public void run() {
                            }
                        });
                        Looper.loop();
                    }
                }.start();
            }
        };

        // A delay of 0 and a period of 1000 ms: the first run happens at once, then one run per
        // second on the Timer's background thread.
        timer_pay.schedule(task_pay, 0, 1000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Finishing in onStop means the activity never comes back from the background; returning
        // needs a new launch with the extras.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The null checks matter because the timer exists only for non-VIP users; cancel stops
        // future runs.
        if (timer_pay != null)
            timer_pay.cancel();
        if (task_pay != null)
            task_pay.cancel();
        task_pay = null;
        timer_pay = null;
        super.onDestroy();
    }

    private TimerTask task_pay;
    private Timer timer_pay;

    @Override
    public void onContinuePlay()
    {

    }

    @Override
    public void onExit()
    {
        finish();
    }

    @Override
    public void onDismiss()
    {
        // Lets the next back press open a new dialog.
        showVideoEndDialog = false;
    }
}
