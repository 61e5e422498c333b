/*
 * Shows an end-of-playback dialog with continue, exit and collect buttons, and keeps the collect
 * button in step with a server over HTTP. A host activity creates it through getInstance, and
 * onCreate reads back the Bundle arguments that getInstance stores. onAttach requires the host to
 * implement OnClickListener and creates the Volley queue that every request here is added to.
 * onCreateView asks the server for the current collect state, and its callback sets the icon, the
 * label and the click handler; each successful add or cancel then swaps both to the opposite
 * action. onDestroy cancels pending requests and stops the queue.
 */
package com.elvafen.dudutoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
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
import com.elvafen.djbl.UrlManager;
import com.elvafen.djbl2.R;

import org.json.JSONObject;

public class VideoEndDialog extends DialogFragment {
    /**
     * Bundle keys written by getInstance and read back in onCreate; both sides must use these same
     * strings.
     */
    private static String ARG_UID = "uid";
    private static String ARG_SOURCE_ID = "sourceId";
    private static String ARG_IS_COMPLETE = "isComplete";

    /**
     * Defaults only: onCreate overwrites all three from the arguments, so these values hold only
     * before onCreate runs.
     */
    private String uId = "";
    private String sourceId = "";
    private Boolean isComplete = false;

    /**
     * Set in onAttach to the host activity; receives the continue, exit and dismiss events.
     */
    private OnClickListener mListener;
    /**
     * A new queue is created on each attach; onDestroy cancels everything queued on it and stops
     * it.
     */
    private RequestQueue queue;

    /**
     * Kept as fields so the network callbacks can restyle the collect button after onCreateView
     * has returned; onDestroy sets them to null.
     */
    private LinearLayout collectContainer;
    private ImageView collectIcon;
    private TextView collectTitle;

    /**
     * Values travel in the fragment arguments rather than constructor fields, so they are still
     * there when the framework recreates the fragment; isComplete true hides the continue button.
     */
    public static VideoEndDialog getInstance(String uId, String sourceId,Boolean isComplete) {
        VideoEndDialog videoEndDialog = new VideoEndDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_UID, uId);
        bundle.putString(ARG_SOURCE_ID, sourceId);
        bundle.putBoolean(ARG_IS_COMPLETE, isComplete);
        videoEndDialog.setArguments(bundle);
        return videoEndDialog;
    }

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface OnClickListener {
        void onExit();

        void onDismiss();

        void onContinuePlay();

    }
    /**
     * Receives the result of getCollectState: true only when the server reports the source as
     * collected, false in every other case, including failures.
     */
    public interface OnCollectListener {
        void onCollected(boolean isCollected);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        queue = Volley.newRequestQueue(activity);

        // Throwing here makes a wrong host fail at attach time, not with a null listener on the
        // first button press.
        if (activity instanceof OnClickListener)
            mListener = (OnClickListener) activity;
        else
            throw new RuntimeException(activity.toString() + " must implement VideoEndDialog.OnClickListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled, so the back key and outside touches do not close it by
        // themselves; the key listener in onCreateView decides when back dismisses it.
        setCancelable(false);
        uId = getArguments().getString(ARG_UID);
        sourceId = getArguments().getString(ARG_SOURCE_ID);
        isComplete = getArguments().getBoolean(ARG_IS_COMPLETE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records when the dialog became visible, so the key listener can ignore back presses
        // during the first two seconds.
        mLastClickTime = getCurrentTime();
    }

    /**
     * Holds seconds, not milliseconds, because it is compared against getCurrentTime.
     */
    private long mLastClickTime = 0;

    // Current wall-clock time in seconds
    private int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Window features must be requested before the dialog's content view is set, and that
        // happens after onCreateView returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Whole-second difference: if the dialog opened at second 100, a press at
                        // second 101 gives 1 and falls through to return false. A press at second
                        // 102 gives 2 and dismisses.
                        if ((getCurrentTime() - mLastClickTime) >= 2) {
                            dismiss();
                            return true;
                        }
                }
                return false;
            }
        });

        View view = inflater.inflate(R.layout.dialog_video_end, container);
        LinearLayout continueBtn = view.findViewById(R.id.continue_play);
        collectContainer = view.findViewById(R.id.collect_video);
        LinearLayout exitBtn = view.findViewById(R.id.exit_play);

        collectIcon = view.findViewById(R.id.collect_icon);
        collectTitle = view.findViewById(R.id.collect_title);

        // A finished video has nothing to continue. INVISIBLE hides the button but keeps its space
        // in the layout.
        if (isComplete)
        {
            continueBtn.setVisibility(View.INVISIBLE);
        }

        // Until this request answers, the collect container has no click listener and taps on it
        // do nothing. If the response has no code field, the callback never runs and the container
        // stays that way.
        getCollectState(new OnCollectListener() {
            @Override
            public void onCollected(boolean isCollected) {
                if(isCollected)
                {
                    collectSet();
                    collectContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelCollectStateToWeb();
                        }
                    });
                }
                else {
                    noCollectSet();
                    collectContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCollectStateToWeb();
                        }
                    });
                }
            }
        });

        // dismiss already triggers onDismiss, which notifies the listener; onContinuePlay is then
        // called too, so the host receives both callbacks.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onContinuePlay();
            }
        });

        // Exit does not dismiss the dialog; the host decides what happens, and the activity's
        // onExit finishes itself.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onExit();
            }
        });

        // Gives initial focus for key navigation. An INVISIBLE view cannot take focus, so for a
        // completed video this request has no effect.
        continueBtn.requestFocus();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Not-collected look: the label offers to add, with the default icon.
     */
    private void noCollectSet()
    {
        collectTitle.setText("加入收藏");
        collectTitle.setTextColor(getActivity().getResources().getColor(R.color.video_end_text_color));
        collectIcon.setImageResource(R.drawable.btn_icon_add_default);
    }

    /**
     * Collected look: the label offers to cancel, with the selected icon.
     */
    private void collectSet()
    {
        collectTitle.setText("取消收藏");
        collectTitle.setTextColor(getActivity().getResources().getColor(R.color.video_end_text_color));
        collectIcon.setImageResource(R.drawable.btn_icon_add_selected);
    }

    /**
     * Server code 2 means collected. Code 1, any other code, an exception while reading the code
     * and a network error all report not collected.
     */
    public void getCollectState(final OnCollectListener listener)
    {
        UrlManager urlManager = new UrlManager();
        String requestUrl = urlManager.getCollectedStateUrl(uId,sourceId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without a code field leads to no callback at all.
                        if (response.has("code")) {try {
                            int code = response.getInt("code");
                            switch (code)
                            {
                                case 2:
                                    listener.onCollected(true);
                                    break;
                                case 1:
                                    listener.onCollected(false);
                                    break;
                                default:
                                    listener.onCollected(false);
                                    break;
                            }

                        } catch (Exception e) {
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

        queue.add(jsonObjectRequest);
    }

    /**
     * Sends the add request with type 2; the activity passes 1 to the same URL builder when it
     * records history. Only code 0 counts as success: the button flips to the collected look and
     * its handler switches to cancel. Any other code shows a failure toast. A network error is
     * ignored and leaves the button unchanged.
     */
    private void addCollectStateToWeb()
    {
        UrlManager urlManager = new UrlManager();
        String requestUrl = urlManager.addCollectedStateUrl(uId,sourceId,2);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("code")) {try {
                            int code = response.getInt("code");
                            if(code == 0)
                            {
                                collectSet();
                                collectContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelCollectStateToWeb();
                                    }
                                });
                            }
                            else{
                                Toast.makeText(getActivity(),"收藏失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * Mirror of addCollectStateToWeb. Code 0 flips the button to the not-collected look and its
     * handler to add. Any other code shows a failure toast, and a network error leaves the button
     * unchanged.
     */
    private void cancelCollectStateToWeb()
    {
        UrlManager urlManager = new UrlManager();
        String requestUrl = urlManager.cancelCollectedStateUrl(uId,sourceId,2);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("code")) {try {
                            int code = response.getInt("code");
                            if(code == 0)
                            {
                                noCollectSet();
                                collectContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addCollectStateToWeb();
                                    }
                                });
                            }
                            else{
                                Toast.makeText(getActivity(),"取消收藏失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * Removes this instance, allowing state loss, so it is not still attached when super.show adds
     * it. Any exception is printed and swallowed, so a failed show leaves the dialog hidden and
     * the caller sees no error.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        collectContainer = null;
        collectIcon = null;
        collectTitle = null;
        // The filter accepts every request, so any collect request still in flight is cancelled.
        // Its callbacks, which touch the views just set to null, are then not delivered.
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
