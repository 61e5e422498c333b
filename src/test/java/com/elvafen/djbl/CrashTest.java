/*
 * Checks crash reporting end to end. A crash passed to the installed handler must reach the
 * server's addError endpoint with the stack trace and device fields, and must then reach the
 * handler that was installed before. An ErrorDataViewModel built directly must post each of its
 * seven values under its own key.
 */
package com.elvafen.djbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class CrashTest extends JobsBase {
    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Throwable[] handedOn = new Throwable[1];
        // A recording handler is installed and init is rerun, so CrashHandler keeps the recording
        // handler as the one to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        // The report arrives on another thread, so the test polls the server rather than asserting
        // at once.
        waitFor(() -> server.errors.size() == 1);
        Map<String, String> report = server.errors.get(0);
        assertTrue(report.get("error_message").startsWith("java.lang.RuntimeException: boom\n\tat com.elvafen.djbl.CrashTest"));
        assertEquals("1.0", report.get("version_name"));
        assertEquals("1", report.get("version_code"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), report.get("api_level"));
        assertEquals(Build.CPU_ABI, report.get("cpu_abi"));
        assertTrue(report.containsKey("ram_size"));
    }

    @Test
    public void errorReportPostsEveryField() {
        new ErrorDataViewModel("abi", "abi2", "2.0", "7", "35", "message", "1024");
        waitFor(() -> server.errors.size() == 1);
        assertEquals(Map.of("cpu_abi", "abi", "cpu_abi2", "abi2", "version_name", "2.0", "version_code", "7",
                "api_level", "35", "error_message", "message", "ram_size", "1024"), server.errors.get(0));
        assertTrue(received("index.php?m=Home&c=Api&a=addError"));
    }
}
