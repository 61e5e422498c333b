/* Stand-in for GSYVideoPlayer's decoder option (see StandardGSYVideoPlayer). */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private int category;
    private String name;
    private String valueString;
    private int valueInt;

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.valueString = value;
    }

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.valueInt = value;
    }
}
