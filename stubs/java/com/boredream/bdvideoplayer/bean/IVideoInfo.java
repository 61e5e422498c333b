/* Stand-in for BDVideoPlayer's video description type (see BDVideoView). */
package com.boredream.bdvideoplayer.bean;

public interface IVideoInfo {
    String getVideoTitle();

    String getVideoPath();
}
