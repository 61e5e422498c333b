/* Stand-in for GSYVideoPlayer's debug log switch (see StandardGSYVideoPlayer). */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static boolean debug = true;

    public static void disable() {
        debug = false;
    }

    public static void printfLog(String log) {
        if (debug) {
            Log.i("GSYVideoPlayer", log);
        }
    }
}
