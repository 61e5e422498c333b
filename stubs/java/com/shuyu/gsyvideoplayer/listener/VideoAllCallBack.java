/* Stand-in for GSYVideoPlayer's playback callback type (see StandardGSYVideoPlayer); the app only clears it. */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
}
