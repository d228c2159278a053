/*
 * Checks which broadcasts make the app start TurnSilentService: the boot-completed action and one
 * custom action each start it, and screen-on starts nothing. Each case sends a real broadcast,
 * drains the main looper and reads the next started service.
 */
package com.android.turnsilent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The looper must be idled first, or onReceive has not run yet and the queue is still empty.
     * getNextStartedService takes the entry off the queue, so each call sees only what its own
     * broadcast started, and it returns null when nothing was started.
     */
    private Intent startedBy(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootAndCustomActionStartTheService() {
        assertEquals(TurnSilentService.class.getName(),
                startedBy(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        assertEquals(TurnSilentService.class.getName(),
                startedBy("android.intent.action.SYSTEMUI_ACTION_AGOLD").getComponent().getClassName());
    }

    @Test
    public void otherActionStartsNothing() {
        assertNull(startedBy(Intent.ACTION_SCREEN_ON));
    }
}
