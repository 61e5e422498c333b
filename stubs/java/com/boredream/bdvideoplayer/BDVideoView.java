/*
 * Stand-in for BDVideoPlayer's BDVideoView, a player view that is not served: plain, it hands the video's path to
 * the platform's VideoView and starts it.
 */
package com.boredream.bdvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.boredream.bdvideoplayer.bean.IVideoInfo;

public class BDVideoView extends VideoView {
    public BDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlayVideo(IVideoInfo video) {
        setContentDescription(video.getVideoTitle());
        setVideoPath(video.getVideoPath());
        start();
    }
}
