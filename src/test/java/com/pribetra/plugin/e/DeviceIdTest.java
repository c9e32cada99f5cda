/*
 * Robolectric tests of the device id lookup. One test sets a phone id and expects it back across
 * calls; the other denies phone state, expects a failure while ANDROID_ID is null, then expects
 * ANDROID_ID once it is set. Each test first clears the static deviceId field on class a by
 * reflection.
 */
package com.pribetra.plugin.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device id that com.pribetra.plugin.e.a finds by steps and keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // a keeps its first answer for the process; each test starts as a new one.
        Field kept = a.class.getDeclaredField("deviceId");
        kept.setAccessible(true);
        // A null target sets the static field; if that field were renamed, getDeclaredField would
        // throw and every test would fail in setup.
        kept.set(null, null);
    }

    @Test
    public void returnsTheDeviceIdWhenTheManifestGrantsReadPhoneStateAndKeepsIt() throws Exception {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");

        // ANDROID_ID is set too, so expecting the phone id shows the telephony id is preferred
        // when both exist.
        assertEquals("860000000000001", a.a(context, false));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        // The shadow now reports a different id, yet the first one is still expected, so the
        // answer must outlast a change in the source.
        assertEquals("860000000000001", a.a(context, false));
    }

    @Test
    public void fallsBackToTheAndroidIdWhenThePhoneRefusesThenThrowsWithNoAnswer() throws Exception {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("860000000000001");
        // With READ_PHONE_STATE denied, the shadow's getDeviceId throws SecurityException, which
        // DEVICE_ID turns into b.a.
        telephony.setReadPhoneStatePermission(false);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        try {
            // The phone is refused and ANDROID_ID is null, so b.a is expected here.
            a.a(context, false);
            fail();
        } catch (com.pribetra.plugin.b.a expected) {
        }

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // Nothing was kept after the failed call, so this call can still succeed.
        assertEquals("android-1", a.a(context, false));
    }
}
