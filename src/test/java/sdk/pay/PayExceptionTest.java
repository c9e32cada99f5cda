/*
 * Tests the crash handler that PayException.getInstance().init installs as the default
 * uncaught-exception handler, and the switch behind PayLogUtil.setDebug, whose output is read back
 * from ShadowLog. tearDown puts back the handler saved when the test instance was built, so the
 * installed one does not outlive the test.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The crash log and the log switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExceptionTest {

    /**
     * Captured when the test instance is built, before init runs, so tearDown can restore the
     * JVM's previous handler.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogWhenStorageIsMounted() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PayException.getInstance().init(context);
        // The expected log folder is named after the package and sits under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());

        // With storage unmounted the handler is expected to write nothing, not even the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("lost"));
        assertFalse(dir.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The handler is called directly rather than by throwing, so the test thread survives; the
        // nested cause checks that causes reach the file too.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException("pay failed", new IllegalStateException("no network")));
        // Exactly one file is expected, so the unmounted call above must have left nothing behind.
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        // The name carries year, month, day, hour, minute and second, each part zero-padded and
        // split by dashes.
        assertTrue(logs[0].getName().matches("crash_\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.RuntimeException: pay failed"));
        // A frame of this test class shows the stack trace is written, not only the message.
        assertTrue(log.contains("at sdk.pay.PayExceptionTest"));
        assertTrue(log.contains("java.lang.IllegalStateException: no network"));
    }

    @Test
    public void setDebugSwitchesTheLogOffAndOn() {
        ShadowLog.clear();
        PayLogUtil.setDebug(false);
        // Logged while debug is off, so it must not reach the tag.
        PayLogUtil.log("hidden");
        PayLogUtil.setDebug(true);
        PayLogUtil.log("shown");

        // Only the second message is expected, so the switch is read at each log call.
        assertEquals(1, ShadowLog.getLogsForTag("junfutong").size());
        assertEquals("shown", ShadowLog.getLogsForTag("junfutong").get(0).msg);
    }
}
