/*
 * Tests TurnSlientSensorListener as the service registers it for a ringing alarm, feeding it fake
 * accelerometer readings. A face-up reading (z 9.8) followed by a face-down one (z -9.8) counts as
 * a flip. A flip should act on each source whose option is 1 at that moment: the call stops
 * ringing, and the alarm-stop, pause and audio-becoming-noisy broadcasts are sent. The static
 * fronted flag is reset in setUp because it carries over between tests.
 */
package com.android.turnsilent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TurnSlientSensorListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        // The flag is static, so a face-up seen in an earlier test would otherwise turn this
        // test's first face-down into a flip.
        TurnSlientSensorListener.fronted = false;
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        Robolectric.buildService(TurnSilentService.class).create();
        put("turn_silent", 1);
        put("alarmsilent", 1);
        // The alarm starting registers the service's own listener.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sensors.getListeners().size());
    }

    private void put(String key, int value) {
        Settings.Secure.putInt(app.getContentResolver(), key, value);
    }

    // Each reading is sent twice, as the listener skips one whose z jumps by more than 1.
    private void read(float z) {
        for (int i = 0; i < 2; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, z}).build());
        }
    }

    private List<String> broadcastsAfterFlip() {
        // Clearing first leaves only the broadcasts caused by this face-up then face-down pair.
        shadowOf(app).clearBroadcastIntents();
        read(9.8f);
        read(-9.8f);
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void flipSilencesEverySourceWhoseOptionIsOn() {
        put("callsilent", 1);
        put("musicsilent", 1);
        put("mediasilent", 1);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        // Puts the shadow telecom manager into a ringing state, so isRinging shows whether the
        // flip ended the call.
        telecom.addNewIncomingCall(
                new PhoneAccountHandle(new ComponentName(app, TurnSilentService.class), "sim"), new Bundle());
        assertTrue(telecom.isRinging());

        List<String> actions = broadcastsAfterFlip();

        assertFalse(telecom.isRinging());
        assertTrue(actions.contains(TurnSlientSensorListener.ALARM_MEDIA_STOP));
        assertTrue(actions.contains(TurnSlientSensorListener.PAUSE_ACTION));
        assertTrue(actions.contains(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Stopping the alarm also stops the sensor.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void flipDoesNothingForOptionsThatAreOff() {
        put("alarmsilent", 0);
        put("musicsilent", 1);
        put("mediasilent", 0);
        // The listener is still registered from setUp, yet alarmsilent is now 0, so options are
        // read at flip time. The exact list shows only the pause broadcast: no alarm stop and no
        // noisy broadcast.
        assertEquals(List.of(TurnSlientSensorListener.PAUSE_ACTION), broadcastsAfterFlip());
    }

    @Test
    public void faceDownWithoutFaceUpFirstDoesNothing() {
        // A face-down reading alone sends nothing, and because the alarm was not stopped the
        // listener stays registered.
        shadowOf(app).clearBroadcastIntents();
        read(-9.8f);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(sensors.getListeners().isEmpty());
    }
}
