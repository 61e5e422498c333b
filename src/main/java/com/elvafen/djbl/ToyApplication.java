/*
 * Sets up the CrashHandler singleton with the application context when the process starts, before
 * any activity is created.
 */
package com.elvafen.djbl;

import android.app.Application;

public class ToyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        initCrashHandler();
    }

    private void initCrashHandler()
    {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }
}
