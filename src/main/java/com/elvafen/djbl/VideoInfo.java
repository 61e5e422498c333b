/*
 * Carries a video's title and path, fixed at construction, to the player library, which reads them
 * back through IVideoInfo's two getters.
 */
package com.elvafen.djbl;

import com.boredream.bdvideoplayer.bean.IVideoInfo;

public class VideoInfo implements IVideoInfo {
    private String title;
    private String url;

    public VideoInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public String getVideoTitle() {
        return title;
    }

    @Override
    public String getVideoPath() {
        return url;
    }
}
