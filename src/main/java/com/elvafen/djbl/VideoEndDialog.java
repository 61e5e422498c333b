/*
 * A dialog fragment shown when playback stops or ends, offering continue, a favorite toggle and
 * exit, and reporting the user's choices to a host activity that must implement OnClickListener.
 * getInstance stores the arguments, onCreate reads them back, and onCreateView builds the views
 * and sends a Volley GET for the favorite state. The reply sets the favorite button's label, its
 * icon and its click handler. An add or cancel reply with code 0 flips the look and swaps the
 * handler to the opposite request, so the next click always sends the reverse of the state shown.
 * The request queue is created in onAttach and cancelled and stopped in onDestroy.
 */
package com.elvafen.djbl;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvafen.djbl2.R;

import org.json.JSONObject;

/**
 * 视频播放完毕Dialog
 */
public class VideoEndDialog extends DialogFragment {

    /**
     * Set in onAttach; it is null before attach, which is why onDismiss checks it.
     */
    private OnClickListener mListener; // 监听器

    private LinearLayout collectContainer; // 加入收藏
    private ImageView collectIcon;
    private TextView collectTitle;

    /**
     * Shared by the state, add and cancel requests; it must exist before onCreateView sends the
     * first request.
     */
    private RequestQueue queue;

    private String uId = "";
    private String sourceId = "";
    /**
     * When true, the continue button is hidden. getBoolean returns false if the key is missing.
     */
    private Boolean isComplete = false;

    /**
     * getInstance writes and onCreate reads the Bundle under these keys, so the two sides must use
     * the same names.
     */
    private static String ARG_UID = "uid";
    private static String ARG_SOURCE_ID = "sourceId";
    private static String ARG_IS_COMPLETE = "isComplete";

    //dialog显示的时间，防止返回键过快关闭dialog
    private long mLastClickTime = 0l;

    /**
     * The values go into the arguments Bundle instead of fields because the framework recreates
     * fragments through the no-arg constructor and restores only the arguments.
     */
    public static VideoEndDialog getInstance(String uId,String sourceId,Boolean isComplete) {
        VideoEndDialog fragment = new VideoEndDialog(); //构建对象
        Bundle bundle = new Bundle(); //构建Bundle对象
        bundle.putString(ARG_UID, uId); //存入数据到Bundle对象中
        bundle.putString(ARG_SOURCE_ID, sourceId);
        bundle.putBoolean(ARG_IS_COMPLETE,isComplete);
        fragment.setArguments(bundle); //将Bundle对象传给Fragment
        return fragment; //返回fragment对象
    }

    // 接口
    public interface OnClickListener {
        void onContinuePlay(); // 继续播放
        void onExit(); // 退出播放

        void onDismiss(); // dialog消失
    }

    /**
     * getCollectState reports through this callback; it receives false for code 1, any unknown
     * code, a parse error or a network error.
     */
    public interface OnCollectListener {
        void onCollected(boolean collected);
    }

    /**
     * Throws at attach time if the host does not implement OnClickListener, so the later mListener
     * calls never meet a host of the wrong type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        queue = Volley.newRequestQueue(activity);

        if (activity instanceof OnClickListener) {
            mListener = (OnClickListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement VideoEndDialog.OnClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the framework's own back and outside-touch cancel, so the back key is handled
        // only by the key listener in onCreateView with its delay.
        setCancelable(false);
        uId = getArguments().getString(ARG_UID);
        sourceId = getArguments().getString(ARG_SOURCE_ID);
        isComplete = getArguments().getBoolean(ARG_IS_COMPLETE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records, in whole seconds, the moment the dialog becomes visible; the back-key delay
        // counts from here.
        mLastClickTime = getCurrentTime();
    }

    /**
     * 获取当前时间(秒)
     */
    private int getCurrentTime()
    {
        // Integer division drops milliseconds, so 5,999 ms becomes 5. Differences between two
        // calls therefore come in whole seconds.
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Window features must be requested before content is set, so this stays ahead of the
        // inflate below.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                boolean ret = false;
                switch (i)
                {
                    case KeyEvent.KEYCODE_BACK:
                        // Example: shown with a stored value of 100, back pressed when the time
                        // reads 101 gives 1, which is less than 2, so the key is not consumed and
                        // the dialog stays. At 102 it is dismissed. Because of truncation, the
                        // real wait lies between just over one second and two seconds.
                        if (getCurrentTime() -  mLastClickTime >= 2)
                        {
                            dismiss();
                            ret = true;
                        }
                        break;
                }
                return ret;
            }
        });

        // collectContainer, collectIcon and collectTitle are kept in fields because the
        // asynchronous request handlers update them after this method has returned.
        View layout = inflater.inflate(R.layout.dialog_video_end, container);
        LinearLayout continueBtn = layout
                .findViewById(R.id.continue_play); // 继续播放
         collectContainer = layout
                .findViewById(R.id.collect_video); // 收藏
        LinearLayout exitBtn = layout
                .findViewById(R.id.exit_play); // 退出播放

        collectIcon = layout.findViewById(R.id.collect_icon);
        collectTitle = layout.findViewById(R.id.collect_title);

        //播放完毕时隐藏继续播放
        if (isComplete)
        {
            // INVISIBLE rather than GONE keeps the button's space, so the other buttons do not
            // shift.
            continueBtn.setVisibility(View.INVISIBLE);
        }

        // The request is asynchronous, so the favorite button keeps its layout defaults and has no
        // click handler until the reply arrives.
        getCollectState(new OnCollectListener() {
            @Override
            public void onCollected(boolean collected) {
                if (collected) {
                    collectSet(); // 已收藏
                    collectContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelCollectStateToWeb();
                        }
                    });
                } else {
                    noCollectSet();
                    collectContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addCollectStateToWeb();
                        }
                    });
                }
            }
        });

        // Continue closes the dialog itself and then notifies the host, whereas exit only notifies
        // the host and leaves closing to it.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onContinuePlay();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onExit();
            }
        });
        // Gives continue the initial focus, so key navigation starts on it.
        continueBtn.requestFocus();

        return layout;
    }

    /**
     * The host uses this callback to clear its own dialog-showing flag. The null check covers a
     * dismiss before attach.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Shows the add-to-favorites label and the default icon; it uses the same text color as
     * collectSet, so only the text and the icon differ.
     */
    private void noCollectSet(){
        collectTitle.setText("加入收藏");
        collectTitle.setTextColor(getActivity().getResources().getColor(R.color.video_end_text_color));
        collectIcon.setImageResource(R.drawable.btn_icon_add_default);
    }

    /**
     * Shows the cancel-favorite label and the selected icon.
     */
    private void collectSet(){
        collectTitle.setText("取消收藏");
        collectTitle.setTextColor(getActivity().getResources().getColor(R.color.video_end_text_color));
        collectIcon.setImageResource(R.drawable.btn_icon_add_selected);
    }

    /**
     * 获取视频收藏状态
     */
    public void getCollectState(final OnCollectListener listener)
    {
        // sourceId and uId come from the arguments read in onCreate.
        final String requestUrl = new UrlManager().getCollectedStateUrl(uId,sourceId);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only code 2 means the video is a favorite.
                if (response.has("code"))
                {
                    try{
                        int code =  response.getInt("code");
                        switch (code)
                        {
                            case 1:
                                listener.onCollected(false);
                                break;
                            case 2:
                                listener.onCollected(true);
                                break;
                            default:
                                //如果有错误 就默认设置为没收藏啊
                                listener.onCollected(false);
                                break;
                        }
                    }catch (Exception e)
                    {
                        //如果有错误 就默认设置为没收藏啊
                        listener.onCollected(false);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onCollected(false);
            }
        });
        // Sends the request asynchronously; Volley delivers the listener calls on the main thread,
        // which allows the view updates inside them.
        queue.add(request);
    }

    /**
     * 添加收藏记录到WEB
     */
    private void addCollectStateToWeb()
    {
        // Type 2 selects favorites; cancelCollectStateToWeb uses the same value, so add and cancel
        // act on the same list.
        String requestUrl = new UrlManager().addCollectedStateUrl(uId,sourceId,2);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("code"))
                {
                    try{
                        int code =  response.getInt("code");
                        // For add and cancel, success is code 0, unlike the 1 and 2 that the state
                        // query returns.
                        if (code == 0)
                        {
                            collectSet();
                            // Swaps the handler so the next click cancels the favorite just added.
                            collectContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelCollectStateToWeb();
                                }
                            });
                        }else
                        {
                            Toast.makeText(getActivity(),"收藏失败",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A network error changes nothing: the look, the handler and the toast state all stay
            // as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    /**
     * 取消收藏
     */
    private void cancelCollectStateToWeb()
    {
        String requestUrl = new UrlManager().cancelCollectedStateUrl(uId,sourceId,2);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("code"))
                {
                    try{
                        int code =  response.getInt("code");
                        if (code == 0)
                        {
                            noCollectSet();
                            // Swaps the handler back so the next click adds the favorite again.
                            collectContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    addCollectStateToWeb();
                                }
                            });
                        }else
                        {
                            Toast.makeText(getActivity(),"取消收藏失败",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment first in case it is already added, so showing it again does
            // not fail with an already-added error. commitAllowingStateLoss permits the removal
            // even after the host has saved its state, and the catch keeps any exception from
            // reaching the caller.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the view references once the fragment is destroyed.
        collectContainer = null;
        collectIcon = null;
        collectTitle = null;
        // A filter that returns true cancels every pending request, so no late response reaches
        // handlers that use the cleared views. The queue is then stopped.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        super.onDestroy();
    }
}
