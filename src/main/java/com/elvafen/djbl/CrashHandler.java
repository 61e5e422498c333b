/*
 * Reports uncaught exceptions for the whole process. init installs the shared instance as the
 * default handler and remembers the handler it replaced. Each uncaught exception is turned into
 * stack-trace text, sent to the server with the app version and device details, and then handed to
 * the remembered handler. init has to run first, since reporting reads the Context it stores.
 */
package com.elvafen.djbl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a second init from recording this handler as its own successor,
        // which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        // The report is started before handing on, since the previous handler may end the process.
        saveCrashInfoToWeb(writer.toString());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 上报错误信息及设备信息
     */
    public void saveCrashInfoToWeb(String message) {
        // Both version fields keep their empty defaults if the package lookup below fails, so the
        // report is still sent.
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Constructing ErrorDataViewModel is what posts the report. Its arguments fill cpu_abi,
        // cpu_abi2, version_name, version_code, api_level, error_message and ram_size in that
        // order, as CrashTest checks.
        new ErrorDataViewModel(Build.CPU_ABI, Build.CPU_ABI2, versionName, versionCode,
                String.valueOf(Build.VERSION.SDK_INT), message, String.valueOf(memoryInfo.totalMem));
    }
}
