/*
 * Resolves a device identifier once per process by trying each DeviceIdStep value in declaration
 * order and keeping the first non-null result in a static volatile field. checkPermission throws
 * SecurityException when the host package lacks the named permission.
 */
package com.pribetra.plugin.e;

import android.content.Context;
import android.content.pm.PackageManager;

public class a {

    /**
     * volatile只是为了防止重排序，还是需要同步来保证只执行一次赋值。
     */
    private static volatile String deviceId;

    /**
     * 依次尝试各个步骤，缓存并返回第一个非空结果
     */
    public static String a(Context context, boolean debug) throws com.pribetra.plugin.b.a {
        // Double-checked locking: the unlocked read returns a cached value cheaply, and the second
        // check inside the lock stops two threads from both running the steps.
        if (deviceId == null) {
            synchronized (a.class) {
                if (deviceId == null) {
                    for (DeviceIdStep step : DeviceIdStep.values()) {
                        try {
                            deviceId = step.read(context);
                        } catch (com.pribetra.plugin.b.a e) {
                            // A failing step counts as no result, so the loop moves on to the next
                            // step instead of stopping.
                            deviceId = null;
                        }
                        if (deviceId != null) {
                            break;
                        }
                    }

                    if (deviceId == null) {// 所有步骤都没有结果，抛异常
                        throw new com.pribetra.plugin.b.a();
                    }
                }

            }
        }
        // Nothing is cached on failure, so a later call runs every step again.
        return deviceId;
    }

    /**
     * Checks the grant state of this app's own package. Any result other than PERMISSION_GRANTED
     * throws.
     */
    static void checkPermission(Context context, String permission) {
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }
}
