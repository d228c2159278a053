/*
 * Creates TurnSilentService and fires the broadcasts it handles (alarm alert and done, phone
 * state, music start and stop, video play). The shadow sensor manager shows whether an
 * accelerometer listener is registered or released. A listener is expected only when "turn_silent"
 * and that source's option are both 1. An ending broadcast releases it even after the master has
 * been turned off, and destroy drops both the listener and the service's receiver.
 */
package com.android.turnsilent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TurnSilentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    private ServiceController<TurnSilentService> service;

    @Before
    public void setUp() {
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        // The accelerometer is added before create, so the service finds a sensor to register its
        // listener against.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        service = Robolectric.buildService(TurnSilentService.class).create();
    }

    private void put(String key, int value) {
        Settings.Secure.putInt(app.getContentResolver(), key, value);
    }

    /**
     * Returns the listener count after the broadcast has been handled on the main looper; 1 means
     * registered, 0 means released or never registered.
     */
    private int listenersAfter(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return sensors.getListeners().size();
    }

    @Test
    public void alarmRegistersTheListenerAndItsEndReleasesIt() {
        put("turn_silent", 1);
        put("alarmsilent", 1);
        assertEquals(1, listenersAfter("com.android.deskclock.ALARM_ALERT"));
        assertTrue(sensors.getListeners().get(0) instanceof TurnSlientSensorListener);
        assertEquals(0, listenersAfter("com.android.deskclock.ALARM_DONE"));
    }

    @Test
    public void ringingCallRegistersAndIdleReleases() {
        put("turn_silent", 1);
        put("callsilent", 1);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The broadcast carries no state extra, so the shadow's call state is all that decides
        // between ringing (register) and idle (release).
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, listenersAfter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, listenersAfter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Test
    public void optionOrMasterOffRegistersNothing() {
        put("turn_silent", 1);
        put("musicsilent", 0);
        assertEquals(0, listenersAfter("android.intent.action.START_MUSIC"));
        put("turn_silent", 0);
        put("mediasilent", 1);
        assertEquals(0, listenersAfter("android.intent.action.PLAY_VIDEO"));
    }

    @Test
    public void musicStopReleasesTheListenerAfterTheMasterIsTurnedOff() {
        put("turn_silent", 1);
        put("musicsilent", 1);
        assertEquals(1, listenersAfter("android.intent.action.START_MUSIC"));
        put("turn_silent", 0);
        assertEquals(0, listenersAfter("android.intent.action.STOP_MUSIC"));
    }

    @Test
    public void destroyReleasesTheReceiverAndTheListener() {
        put("turn_silent", 1);
        put("musicsilent", 1);
        assertEquals(1, listenersAfter("android.intent.action.START_MUSIC"));
        service.destroy();
        assertEquals(0, sensors.getListeners().size());
        // mTurnSilentReceiver is read directly from the service, and no receiver still registered
        // may be that same instance.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(service.get().mTurnSilentReceiver, receiver.broadcastReceiver);
        }
    }
}
