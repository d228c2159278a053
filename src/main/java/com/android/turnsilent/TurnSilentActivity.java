/*
 * Settings screen for flip-to-silence: an action-bar master switch mirrors the Settings.Secure
 * integer "turn_silent", and four switch preferences write the Secure integers callsilent,
 * alarmsilent, musicsilent and mediasilent, the same keys the service rereads on every broadcast.
 * onCreate wires the views and listeners, then onResume loads the master value and redraws the
 * options from the stored values. A private SharedPreferences flag, turn_silent_switch, records
 * whether the all-options-on step has already run since the master was last turned off. The
 * activity finishes itself in onStop, so each visit starts from a fresh onCreate.
 */
package com.android.turnsilent;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class TurnSilentActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
    private static final String KEY_TURNSILENT_ALARM = "alarmsilent";
    private static final String KEY_TURNSILENT_CALL = "callsilent";
    private static final String KEY_TURNSILENT_MEDIA = "mediasilent";
    private static final String KEY_TURNSILENT_MUSIC = "musicsilent";
    private static final String TAG = "TurnSilent";
    private List<ResolveInfo> allApps;
    private SharedPreferences.Editor editor;
    /**
     * Last value read from the "turn_silent" setting in onResume; 1 means on and any other value
     * is treated as off.
     */
    private int turnSilentOn;
    private SwitchPreference mAlarmSilentPreference;
    private SwitchPreference mCallSilentPreference;
    private Switch mEnabledSwitch;
    private SwitchPreference mMediaSilentPreference;
    private SwitchPreference mMusicSilentPreference;
    /**
     * Package names of all launcher activities, filled by removeItemsWithoutApp; there is one
     * entry per activity, so a package can appear more than once.
     */
    private List<String> mPackageName;
    /**
     * Private preferences file "turn_silent", used only for the turn_silent_switch flag through
     * the single editor above.
     */
    private SharedPreferences silentSwitch;

    @Override // android.preference.PreferenceActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below, which look up keys defined in this XML;
        // each cast assumes that key is a SwitchPreference.
        addPreferencesFromResource(R.xml.turn_silent_settings);
        this.mEnabledSwitch = CustomActionBarSwitch();
        this.mCallSilentPreference = (SwitchPreference) findPreference(KEY_TURNSILENT_CALL);
        this.mCallSilentPreference.setOnPreferenceChangeListener(this);
        this.mAlarmSilentPreference = (SwitchPreference) findPreference(KEY_TURNSILENT_ALARM);
        this.mAlarmSilentPreference.setOnPreferenceChangeListener(this);
        this.mMusicSilentPreference = (SwitchPreference) findPreference(KEY_TURNSILENT_MUSIC);
        this.mMusicSilentPreference.setOnPreferenceChangeListener(this);
        this.mMediaSilentPreference = (SwitchPreference) findPreference(KEY_TURNSILENT_MEDIA);
        this.mMediaSilentPreference.setOnPreferenceChangeListener(this);
        this.silentSwitch = getSharedPreferences("turn_silent", Context.MODE_PRIVATE);
        this.editor = this.silentSwitch.edit();
        // Runs after the preference fields are assigned; removed preferences stay referenced in
        // the fields, so later setChecked and setEnabled calls on them still succeed but have no
        // visible effect.
        removeItemsWithoutApp();
    }

    // Hides the options whose target app (clock, music, gallery) has no launcher entry.
    private void removeItemsWithoutApp() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = getPackageManager();
        // Flag 0 applies no extra match filtering, so every launcher activity is returned.
        this.allApps = packageManager.queryIntentActivities(mainIntent, 0);
        this.mPackageName = new ArrayList<>();
        for (int i = 0; i < this.allApps.size(); i++) {
            // Index i always equals the list's current size, so each add appends.
            this.mPackageName.add(i, this.allApps.get(i).activityInfo.packageName);
        }
        if (!this.mPackageName.contains("com.android.deskclock")) {
            getPreferenceScreen().removePreference(this.mAlarmSilentPreference);
        }
        if (!this.mPackageName.contains("com.android.music")) {
            getPreferenceScreen().removePreference(this.mMusicSilentPreference);
        }
        if (!this.mPackageName.contains("com.android.gallery3d")) {
            getPreferenceScreen().removePreference(this.mMediaSilentPreference);
        }
    }

    /**
     * Replaces the action bar content with the custom layout and returns its switch;
     * DISPLAY_SHOW_TITLE keeps the title next to it and Gravity.END places the switch at the end.
     */
    public Switch CustomActionBarSwitch() {
        getActionBar().setCustomView(R.layout.actionbar_view);
        ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(Gravity.END);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        this.mEnabledSwitch = getActionBar().getCustomView().findViewById(R.id.actionbar_switch);
        // The listener is attached before onResume sets the initial state, so that first
        // setChecked also reaches onCheckedChanged whenever it actually changes the switch.
        this.mEnabledSwitch.setOnCheckedChangeListener(this);
        this.mEnabledSwitch.setLayoutParams(mParams);
        return this.mEnabledSwitch;
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // A missing setting reads as 0, so the master starts off. Turning the switch on here from
        // its unchecked default fires onCheckedChanged, which writes turn_silent as 1 again and
        // may run the all-on step.
        this.turnSilentOn = Settings.Secure.getInt(getContentResolver(), "turn_silent", 0);
        if (this.turnSilentOn == 1) {
            this.mEnabledSwitch.setChecked(true);
        } else {
            this.mEnabledSwitch.setChecked(false);
        }
        // Enabled state follows the switch; the checked states then show stored values only while
        // the switch is on.
        updatePreferenceEnabled(this.mEnabledSwitch.isChecked());
        updatePreferenceChecked();
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // SwitchPreference passes a Boolean, so the cast holds for all four registered
        // preferences.
        boolean isChecked = (Boolean) newValue;
        if (this.mCallSilentPreference == preference) {
            Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_CALL, isChecked ? 1 : 0);
            this.mCallSilentPreference.setChecked(isChecked);
            return true;
        }
        if (this.mAlarmSilentPreference == preference) {
            Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_ALARM, isChecked ? 1 : 0);
            this.mAlarmSilentPreference.setChecked(isChecked);
            return true;
        }
        if (this.mMusicSilentPreference == preference) {
            Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_MUSIC, isChecked ? 1 : 0);
            this.mMusicSilentPreference.setChecked(isChecked);
            return true;
        }
        // Any other preference is rejected with false, leaving its state unchanged.
        if (this.mMediaSilentPreference != preference) {
            return false;
        }
        Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_MEDIA, isChecked ? 1 : 0);
        this.mMediaSilentPreference.setChecked(isChecked);
        return true;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == this.mEnabledSwitch) {
            ASLog.i(TAG, "turnsilent---buttonview--" + isChecked);
            if (isChecked) {
                Settings.Secure.putInt(getContentResolver(), "turn_silent", 1);
                // Read back right after the write above, so this is normally 1.
                int isTurnSilentOpened = Settings.Secure.getInt(getContentResolver(), "turn_silent", 0);
                // With the property absent the default is false, so the all-on step never runs and
                // the options keep their stored values.
                boolean isTurnSilentOpenAll = SystemProperties.getBoolean("or.turnsilent.open.all", false);
                // On the first enable after being switched off, turn every option on when the build asks for it.
                if (isTurnSilentOpened == 1 && isTurnSilentOpenAll && this.silentSwitch.getBoolean("turn_silent_switch", true)) {
                    Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_CALL, 1);
                    Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_ALARM, 1);
                    Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_MUSIC, 1);
                    Settings.Secure.putInt(getContentResolver(), KEY_TURNSILENT_MEDIA, 1);
                    // Storing false skips the block until the off branch stores true again.
                    // Example with the property true: on, off, on turns all four on twice, while
                    // reopening the screen with the master already on does not.
                    this.editor.putBoolean("turn_silent_switch", false);
                    this.editor.commit();
                }
            } else {
                Settings.Secure.putInt(getContentResolver(), "turn_silent", 0);
                // Rearms the all-on step for the next enable.
                this.editor.putBoolean("turn_silent_switch", true);
                this.editor.commit();
            }
            // Checked state is refreshed before enabled state; updatePreferenceChecked reads
            // mEnabledSwitch.isChecked(), which already holds the new value inside this callback.
            updatePreferenceChecked();
            updatePreferenceEnabled(isChecked);
        }
    }

    /**
     * Shows an option checked only when its Secure value is 1 and the master is on; with the
     * master off all four look unchecked while the stored values stay. Example: callsilent=1 with
     * master off shows unchecked, and with master on shows checked.
     */
    private void updatePreferenceChecked() {
        ASLog.i(TAG, "updatePreferenceChecked----");
        if (Settings.Secure.getInt(getContentResolver(), KEY_TURNSILENT_CALL, 0) == 1 && this.mEnabledSwitch.isChecked()) {
            this.mCallSilentPreference.setChecked(true);
        } else {
            this.mCallSilentPreference.setChecked(false);
        }
        if (Settings.Secure.getInt(getContentResolver(), KEY_TURNSILENT_ALARM, 0) == 1 && this.mEnabledSwitch.isChecked()) {
            this.mAlarmSilentPreference.setChecked(true);
        } else {
            this.mAlarmSilentPreference.setChecked(false);
        }
        if (Settings.Secure.getInt(getContentResolver(), KEY_TURNSILENT_MUSIC, 0) == 1 && this.mEnabledSwitch.isChecked()) {
            this.mMusicSilentPreference.setChecked(true);
        } else {
            this.mMusicSilentPreference.setChecked(false);
        }
        if (Settings.Secure.getInt(getContentResolver(), KEY_TURNSILENT_MEDIA, 0) == 1 && this.mEnabledSwitch.isChecked()) {
            this.mMediaSilentPreference.setChecked(true);
        } else {
            this.mMediaSilentPreference.setChecked(false);
        }
    }

    /**
     * Enables or greys out all four options together, including any removed from the screen.
     */
    private void updatePreferenceEnabled(boolean isChecked) {
        this.mCallSilentPreference.setEnabled(isChecked);
        this.mAlarmSilentPreference.setEnabled(isChecked);
        this.mMusicSilentPreference.setEnabled(isChecked);
        this.mMediaSilentPreference.setEnabled(isChecked);
    }
}
