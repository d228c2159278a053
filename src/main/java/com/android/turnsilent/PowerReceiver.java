/*
 * Starts TurnSilentService on the boot-completed broadcast or the custom system UI action; every
 * action is logged first, and any other action is ignored. A repeat start while running only
 * delivers another start request.
 */
package com.android.turnsilent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerReceiver extends BroadcastReceiver {

	private static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log.d("kestrel", "翻转静音:" + action);
		if (action.equals("android.intent.action.SYSTEMUI_ACTION_AGOLD")
				|| action.equals(BOOT_COMPLETED)) {
			ASLog.d("TurnSilent", "翻转静音");
			Intent jumpintent = new Intent(context, TurnSilentService.class);
			context.startService(jumpintent);
		}

	}
}
