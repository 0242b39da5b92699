/*
 * Turns the alarm broadcast that BreakActivity.setAlarm schedules into a start of
 * BreakOverAlarmService.
 */
package com.milaren.getshitdone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BreakOverAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, BreakOverAlarmService.class);
		context.startService(serviceIntent);
	}
}
