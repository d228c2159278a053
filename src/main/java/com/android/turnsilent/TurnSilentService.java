/*
 * Background service that keeps an accelerometer listener registered only while a silenceable
 * event is in progress: a ringing call, an alarm, video playback or music. It registers its own
 * receiver in onCreate; each broadcast rereads the master and four per-event Secure settings and
 * updates one of four source flags, and onStartStop registers the listener when the first source
 * appears and unregisters it when the last one ends. turnsilentOn and isSensorOpen are shared
 * between the receiver and onStartStop, and onDestroy releases both the receiver and the sensor.
 * onBind returns null, so the service can only be started, not bound.
 */
package com.android.turnsilent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

public class TurnSilentService extends Service {
    private static final String OUTGOING_PHONE = "android.intent.action.NEW_OUTGOING_CALL";
    private static final String PAUSE_VIDEO = "android.intent.action.PAUSE_VIDEO";
    private static final String PLAY_MUSIC = "android.intent.action.START_MUSIC";
    private static final String PLAY_VIDEO = "android.intent.action.PLAY_VIDEO";
    private static final String START_ALARM = "com.android.deskclock.ALARM_ALERT";
    private static final String START_PHONE = "android.intent.action.PHONE_STATE";
    private static final String STOP_ALARM = "com.android.deskclock.ALARM_DONE";
    private static final String STOP_MUSIC = "android.intent.action.STOP_MUSIC";
    private static final String TAG = "TurnSilent";
    private TurnSlientSensorListener listener;
    /**
     * Cached copies of the Secure settings, refreshed at the start of every broadcast; 1 means on.
     */
    int setting_alarm_silent;
    int setting_call_silent;
    int setting_media_silent;
    int setting_music_silent;
    private SensorManager sensorMgr;
    int turnsilentOn;
    /**
     * One flag per source that currently needs the sensor; the sensor should stay registered while
     * any of them is true.
     */
    private boolean isAlarmRegistered = false;
    private boolean isVideoRegistered = false;
    private boolean isMusicRegistered = false;
    private boolean isCallRegistered = false;
    private Sensor accelerometer = null;
    /**
     * True between a register and the matching unregister in onStartStop.
     */
    private boolean isSensorOpen = false;
    public BroadcastReceiver mTurnSilentReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String mTurnAction = intent.getAction();
            // Settings are reread for every broadcast, so changes made in the activity apply from
            // the next event without restarting the service; onStartStop relies on the
            // turnsilentOn value stored here.
            TurnSilentService.this.turnsilentOn = Settings.Secure.getInt(TurnSilentService.this.getApplicationContext().getContentResolver(), "turn_silent", 0);
            TurnSilentService.this.setting_call_silent = Settings.Secure.getInt(TurnSilentService.this.getApplicationContext().getContentResolver(), "callsilent", 0);
            TurnSilentService.this.setting_alarm_silent = Settings.Secure.getInt(TurnSilentService.this.getApplicationContext().getContentResolver(), "alarmsilent", 0);
            TurnSilentService.this.setting_music_silent = Settings.Secure.getInt(TurnSilentService.this.getApplicationContext().getContentResolver(), "musicsilent", 0);
            TurnSilentService.this.setting_media_silent = Settings.Secure.getInt(TurnSilentService.this.getApplicationContext().getContentResolver(), "mediasilent", 0);
            ASLog.v(TurnSilentService.TAG, "mTurnSilentReceiver -- TurnAction=" + mTurnAction);
            // While the master setting is off, broadcasts are ignored unless the sensor is still
            // open, so stop events can release it.
            if (TurnSilentService.this.turnsilentOn == 1 || TurnSilentService.this.isSensorOpen) {
                // A start action counts only when its own option is 1; for example START_MUSIC
                // with musicsilent 0 falls through to the last branch, which matches no stop
                // action and only releases the sensor if nothing holds it.
                if ((mTurnAction.equals(TurnSilentService.START_ALARM) && TurnSilentService.this.setting_alarm_silent == 1) || ((mTurnAction.equals(TurnSilentService.PLAY_VIDEO) && TurnSilentService.this.setting_media_silent == 1) || (mTurnAction.equals(TurnSilentService.PLAY_MUSIC) && TurnSilentService.this.setting_music_silent == 1))) {
                    // Checked before the flag is set, so the listener is registered only on the
                    // change from no source to one. Example: alarm starts (register), music starts
                    // (flag only), alarm done (flag cleared, sensor kept), music stops
                    // (unregister).
                    if (TurnSilentService.this.noSourceRegistered()) {
                        ASLog.d(TurnSilentService.TAG, "开启");
                        TurnSilentService.this.onStartStop(true);
                    }
                    if (mTurnAction.equals(TurnSilentService.START_ALARM)) {
                        TurnSilentService.this.isAlarmRegistered = true;
                    } else if (mTurnAction.equals(TurnSilentService.PLAY_VIDEO)) {
                        TurnSilentService.this.isVideoRegistered = true;
                    } else if (mTurnAction.equals(TurnSilentService.PLAY_MUSIC)) {
                        TurnSilentService.this.isMusicRegistered = true;
                    }
                } else if (mTurnAction.equals(TurnSilentService.START_PHONE) && !mTurnAction.equals(TurnSilentService.OUTGOING_PHONE) && TurnSilentService.this.setting_call_silent == 1) {
                    ASLog.d(TurnSilentService.TAG, "电话");
                    TelephonyManager mtelephonyManager = (TelephonyManager) TurnSilentService.this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    switch (mtelephonyManager.getCallState()) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            ASLog.d(TurnSilentService.TAG, "挂断");
                            // Hang-up clears the call flag; the sensor closes only if no alarm,
                            // video or music also holds it.
                            TurnSilentService.this.isCallRegistered = false;
                            if (TurnSilentService.this.noSourceRegistered()) {
                                ASLog.d(TurnSilentService.TAG, "挂断关闭");
                                TurnSilentService.this.onStartStop(false);
                            }
                            break;
                        // This registers even when another source already holds the sensor.
                        case TelephonyManager.CALL_STATE_RINGING:
                            ASLog.d(TurnSilentService.TAG, "响铃");
                            TurnSilentService.this.isCallRegistered = true;
                            TurnSilentService.this.onStartStop(true);
                            break;
                        // Covers CALL_STATE_OFFHOOK: answering the call releases the call's
                        // hold on the sensor.
                        default:
                            ASLog.d(TurnSilentService.TAG, "接听");
                            TurnSilentService.this.isCallRegistered = false;
                            if (TurnSilentService.this.noSourceRegistered()) {
                                ASLog.d(TurnSilentService.TAG, "接听关闭");
                                TurnSilentService.this.onStartStop(false);
                            }
                            break;
                    }
                } else {
                    // Reached by stop actions, by start actions whose option is off, and by phone
                    // broadcasts while callsilent is off; each clears at most one flag.
                    if (mTurnAction.equals(TurnSilentService.STOP_ALARM)) {
                        TurnSilentService.this.isAlarmRegistered = false;
                    } else if (mTurnAction.equals(TurnSilentService.PAUSE_VIDEO)) {
                        TurnSilentService.this.isVideoRegistered = false;
                    } else if (mTurnAction.equals(TurnSilentService.STOP_MUSIC)) {
                        TurnSilentService.this.isMusicRegistered = false;
                    }
                    if (TurnSilentService.this.noSourceRegistered()) {
                        ASLog.d(TurnSilentService.TAG, "关闭");
                        TurnSilentService.this.onStartStop(false);
                    }
                }
            }
        }
    };

    // True when no alarm, video, music or call currently holds the sensor.
    private boolean noSourceRegistered() {
        return !this.isAlarmRegistered && !this.isVideoRegistered && !this.isMusicRegistered && !this.isCallRegistered;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        IntentFilter TurnSilentFilter = new IntentFilter();
        TurnSilentFilter.addAction(START_PHONE);
        TurnSilentFilter.addAction(OUTGOING_PHONE);
        TurnSilentFilter.addAction(START_ALARM);
        TurnSilentFilter.addAction(STOP_ALARM);
        TurnSilentFilter.addAction(PLAY_VIDEO);
        TurnSilentFilter.addAction(PAUSE_VIDEO);
        TurnSilentFilter.addAction(PLAY_MUSIC);
        TurnSilentFilter.addAction(STOP_MUSIC);
        // Registered at runtime, so events arrive only while the service is alive.
        registerReceiver(this.mTurnSilentReceiver, TurnSilentFilter);
        this.listener = new TurnSlientSensorListener(this);
        // Broadcasts for a receiver registered without a handler run on the main thread after
        // onCreate returns, so the sensor lookup here finishes before the receiver first runs.
        getSensor();
    }

    @Override // android.app.Service
    public void onDestroy() {
        unregisterReceiver(this.mTurnSilentReceiver);
        // Passing false releases the sensor whatever turnsilentOn holds, so a disabled master
        // cannot leave the listener registered after the service ends.
        onStartStop(false);
        super.onDestroy();
    }

    // Picks the first accelerometer among all sensors.
    public void getSensor() {
        this.sensorMgr = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL lists every sensor on the device in the order SensorManager returns them.
        List<Sensor> listSensor = this.sensorMgr.getSensorList(Sensor.TYPE_ALL);
        int size = listSensor.size();
        for (int k = 0; k < size; k++) {
            // If none is found, accelerometer stays null.
            if (listSensor.get(k).getType() == Sensor.TYPE_ACCELEROMETER) {
                this.accelerometer = listSensor.get(k);
                break;
            }
        }
    }

    /**
     * With start true it registers the listener at normal rate and marks the sensor open; with
     * start false it unregisters only when the sensor is open and then calls clearFronted on the
     * listener.
     */
    public void onStartStop(boolean start) {
        // turnsilentOn is the value cached by the last broadcast; while it is off the sensor can
        // only be released. Without an accelerometer, nothing is ever registered.
        if (this.accelerometer != null && (this.turnsilentOn == 1 || !start)) {
            if (start) {
                ASLog.d(TAG, "开启sensor");
                this.sensorMgr.registerListener(this.listener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                this.isSensorOpen = true;
            } else if (this.isSensorOpen) {
                ASLog.d(TAG, "关闭sensor");
                // Removes the listener from every sensor it is registered with.
                this.sensorMgr.unregisterListener(this.listener);
                this.isSensorOpen = false;
                this.listener.clearFronted();
            }
        }
    }
}
