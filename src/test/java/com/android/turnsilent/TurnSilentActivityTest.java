/*
 * Drives TurnSilentActivity through Robolectric's activity controller and checks how the screen
 * mirrors and writes Settings.Secure integers: "turn_silent" for the action-bar switch, and one
 * key per option preference. Fake launcher activities in the shadow package manager decide which
 * options stay on the screen. A system property override covers the first-enable case. Secure
 * values are read with -1 meaning "never written", so a test can tell a key that was left alone
 * from one that was set to 0.
 */
package com.android.turnsilent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TurnSilentActivityTest {

    /**
     * Each key is both a preference key on the screen and the Settings.Secure name that preference
     * reads and writes.
     */
    private static final String[] OPTIONS = {"callsilent", "alarmsilent", "musicsilent", "mediasilent"};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<TurnSilentActivity> controller;
    private TurnSilentActivity activity;

    @After
    public void tearDown() {
        // openAllPropertyTurnsOptionsOnAtFirstEnableOnly overrides a system property, and this
        // keeps the override from leaking into later tests.
        ShadowSystemProperties.reset();
    }

    /**
     * Gives each package a "<pkg>.Main" activity with a MAIN/LAUNCHER filter, so the package
     * counts as launchable. As the tests show, deskclock keeps alarmsilent, music keeps
     * musicsilent, and with all three packages every option stays; callsilent stays even with
     * none.
     */
    private void addLaunchers(String... packages) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : packages) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    // Opens the screen with the intent of the search row.
    private void open() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(app.getPackageName(), TurnSilentActivity.class.getName());
        // setup() runs create, start and resume, so the switch view and the preferences exist
        // before any assertion.
        controller = Robolectric.buildActivity(TurnSilentActivity.class, intent).setup();
        activity = controller.get();
    }

    private Switch master() {
        return activity.findViewById(R.id.actionbar_switch);
    }

    private SwitchPreference option(String key) {
        return (SwitchPreference) activity.findPreference(key);
    }

    /**
     * The -1 default tells an unset key apart from a written 0;
     * masterSwitchWritesAndEnablesOptions relies on it to show that alarmsilent was never written.
     */
    private int secure(String key) {
        return Settings.Secure.getInt(app.getContentResolver(), key, -1);
    }

    private void put(String key, int value) {
        Settings.Secure.putInt(app.getContentResolver(), key, value);
    }

    @Test
    public void screenShowsSwitchAndOptionsFromSecureAndFinishesOnStop() {
        addLaunchers("com.android.deskclock", "com.android.music", "com.android.gallery3d");
        put("turn_silent", 1);
        put("callsilent", 1);
        put("musicsilent", 1);
        open();
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue(master().isChecked());
        for (String key : OPTIONS) {
            assertTrue(key, option(key).isEnabled());
            assertEquals(key, secure(key) == 1, option(key).isChecked());
        }
        assertEquals(app.getString(R.string.agold_mediasilent_summary), option("mediasilent").getSummary());
        controller.pause().stop();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsWithoutTheirAppAreRemoved() {
        open();
        assertFalse(master().isChecked());
        assertFalse(option("callsilent").isEnabled());
        assertNull(option("alarmsilent"));
        assertNull(option("musicsilent"));
        assertNull(option("mediasilent"));
    }

    @Test
    public void masterSwitchWritesAndEnablesOptions() {
        put("callsilent", 1);
        open();
        master().setChecked(true);
        assertEquals(1, secure("turn_silent"));
        assertTrue(option("callsilent").isEnabled());
        assertTrue(option("callsilent").isChecked());
        assertEquals(-1, secure("alarmsilent"));
        master().setChecked(false);
        assertEquals(0, secure("turn_silent"));
        assertFalse(option("callsilent").isEnabled());
        assertFalse(option("callsilent").isChecked());
        assertEquals(1, secure("callsilent"));
    }

    @Test
    public void openAllPropertyTurnsOptionsOnAtFirstEnableOnly() {
        ShadowSystemProperties.override("or.turnsilent.open.all", "true");
        addLaunchers("com.android.music");
        open();
        master().setChecked(true);
        for (String key : OPTIONS) {
            assertEquals(key, 1, secure(key));
        }
        // Calls the change listener directly, the same path a user toggle takes, so the new value
        // is written to Settings.Secure.
        option("musicsilent").getOnPreferenceChangeListener().onPreferenceChange(option("musicsilent"), false);
        controller.pause().stop();
        open();
        assertTrue(master().isChecked());
        assertEquals(0, secure("musicsilent"));
        assertFalse(option("musicsilent").isChecked());
    }

    @Test
    public void optionSwitchWritesItsKey() {
        addLaunchers("com.android.deskclock");
        put("turn_silent", 1);
        open();
        SwitchPreference alarm = option("alarmsilent");
        // The listener returns true, so the preference accepts the change and shows it, and each
        // call writes its value (1, then 0) under the preference's own key.
        assertTrue(alarm.getOnPreferenceChangeListener().onPreferenceChange(alarm, true));
        assertEquals(1, secure("alarmsilent"));
        assertTrue(alarm.isChecked());
        alarm.getOnPreferenceChangeListener().onPreferenceChange(alarm, false);
        assertEquals(0, secure("alarmsilent"));
    }
}
