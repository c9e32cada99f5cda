package com.pribetra.plugin.e;

import android.content.Context;

public class a {

    /**
     * volatile只是为了防止重排序，还是需要同步来保证只执行一次赋值。
     */
    private static volatile String a;

    /**
     * 依次尝试各个步骤，缓存并返回第一个非空结果
     */
    public static String a(Context context, boolean debug) throws com.pribetra.plugin.b.a {
        if (a == null) {
            synchronized (a.class) {
                if (a == null) {
                    String previous = null;

                    for (b step : b.values()) {
                        try {
                            a = step.a(context);
                        } catch (com.pribetra.plugin.b.a e) {
                            a = previous;
                        }
                        if (a != null) {
                            break;
                        }
                    }

                    if (a == null) {// 所有步骤都没有结果，抛异常
                        throw new com.pribetra.plugin.b.a();
                    }
                }

            }
        }
        return a;
    }

    static void access$3000(Context context, String permission) {
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != 0) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }
}
