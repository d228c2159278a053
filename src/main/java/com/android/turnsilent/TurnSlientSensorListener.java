/*
 * Silences a ringing call, alarms, music and media when the device is turned from face up to face
 * down, each depending on its own secure setting. onSensorChanged drops readings whose z jumps by
 * more than 1 from the previous one. A steady reading with z between 7 and 12 sets the shared
 * fronted flag. A later steady reading with z between -12 and -7 acts only while that flag is set,
 * then clears it; clearFronted also clears it.
 */
package com.android.turnsilent;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.provider.Settings;
import android.telecom.TelecomManager;

public class TurnSlientSensorListener implements SensorEventListener {

    private static final String TAG = "TurnSilentSensor";

    public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    public static final String ALARM_MEDIA_STOP = "com.android.deskclock.STOP_MEDIA";

    /**
     * Static, so every listener instance shares it; it records that a face-up reading came before.
     */
    public static boolean fronted = false;

    private Context mContext;

    //call silent
    private TelecomManager telecomManager;
    /**
     * Previous z value, used to reject jumps; since it starts at 0, a first reading with |z| above
     * 1 is skipped.
     */
    float lastZ = 0f;

    public TurnSlientSensorListener(Context context) {
        mContext = context;
        telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
    }

    public void clearFronted() {
        fronted = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {


        // Settings are read on every event, so changes apply at once; a missing key reads as 0,
        // meaning off. Each action needs turn_silent and its own key both equal to 1.
        int turnsilentOn = Settings.Secure.getInt(mContext.getContentResolver(),
                "turn_silent", 0);
        int setting_call_silent = Settings.Secure
                .getInt(mContext.getContentResolver(), "callsilent", 0);
        int setting_alarm_silent = Settings.Secure
                .getInt(mContext.getContentResolver(), "alarmsilent", 0);
        int setting_music_silent = Settings.Secure
                .getInt(mContext.getContentResolver(), "musicsilent", 0);
        int setting_media_silent = Settings.Secure
                .getInt(mContext.getContentResolver(), "mediasilent", 0);

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Skip readings while z is still changing sharply
        if (Math.abs(lastZ - z) > 1) {
            lastZ = z;
            return;
        }
        lastZ = z;
        ASLog.d(TAG, "TurnSlient--->x=" + event.values[0] + "  y=" + event.values[1] + "  z=" + event.values[2] + " fronted = "+fronted);

        // Limits sideways tilt: x=3 and y=4 give 25, which passes the sum < 60 check.
        float sum = x * x + y * y;
        // Face down after having been face up: silence
        if (z  < -7 && z > -12 && fronted && sum < 60) {
            ASLog.i(TAG, "onSensorChanged slient---->x=" + event.values[0] + "; y=" + event.values[1] +
                    "; z=" + event.values[2]);
            if (turnsilentOn == 1 && setting_call_silent == 1) {
                if (telecomManager!= null && telecomManager.isRinging()) {
                    telecomManager.silenceRinger();
                }
            }
            if (turnsilentOn == 1 && setting_alarm_silent == 1) {
                ASLog.i(TAG, "send alarm silent");
                Intent i = new Intent(ALARM_MEDIA_STOP);
                mContext.sendBroadcast(i);
                ((TurnSilentService)mContext).onStartStop(false);
            }
            if (turnsilentOn == 1 && setting_music_silent == 1) {
                ASLog.i(TAG, "send music silent");
                Intent i = new Intent(PAUSE_ACTION);
                mContext.sendBroadcast(i);
            }
            if (turnsilentOn == 1 && setting_media_silent == 1) {
                ASLog.i(TAG, "send media silent");
                Intent i = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                mContext.sendBroadcast(i);
            }
            // Cleared so that a new face-up reading is needed before the next silencing.
            fronted = false;
            ASLog.d(TAG, "fronted--->false");
        } else if (event.values[2] > 7 && event.values[2] < 12 && sum < 60) {
            fronted = true;
            ASLog.d(TAG, "fronted--->true");
        }
    }
}
