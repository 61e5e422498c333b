/* Stand-in for the pay SDK's plug-in framework logger: writes to the platform log. */
package com.odin.framework.plugable;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
