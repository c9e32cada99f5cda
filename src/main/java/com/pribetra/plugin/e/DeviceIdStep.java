/*
 * Each constant implements read for one source of a device identifier: DEVICE_ID asks the
 * telephony service, ANDROID_ID reads the secure setting.
 */
package com.pribetra.plugin.e;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 取设备标识的各个步骤，按声明顺序尝试
 */
enum DeviceIdStep {

    DEVICE_ID {
        @Override
        String read(Context context) throws com.pribetra.plugin.b.a {
            // A SecurityException raised anywhere in this block is turned into the checked b.a, so
            // a refused phone-state read surfaces as the same declared failure as the abstract
            // read.
            try {
                a.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                throw new com.pribetra.plugin.b.a();
            }
        }
    },

    ANDROID_ID {
        @Override
        String read(Context context) {
            // Needs no permission and declares no throw; it yields null when the setting holds no
            // value.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    };

    abstract String read(Context context) throws com.pribetra.plugin.b.a;
}
