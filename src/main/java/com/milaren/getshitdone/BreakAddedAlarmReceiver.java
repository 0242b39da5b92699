/*
 * Turns the alarm broadcast into a start of BreakAddedAlarmService, which posts the break-added
 * notification.
 */
package com.milaren.getshitdone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BreakAddedAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, BreakAddedAlarmService.class);
		context.startService(serviceIntent);
	}
}
