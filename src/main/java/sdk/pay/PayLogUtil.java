/*
 * Gates debug logging: log writes to Logcat under a fixed tag only while the static flag is on.
 * The flag stays on until setDebug(false) is called.
 */
package sdk.pay;

import android.util.Log;

public class PayLogUtil {
    private static boolean debugEnabled = true;

    public static void log(String msg) {
        if (debugEnabled)
            Log.d("junfutong", msg);
    }

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }
}
