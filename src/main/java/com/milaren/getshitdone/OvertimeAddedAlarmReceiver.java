/*
 * Forwards each received broadcast to OvertimeAddedAlarmService by starting that service.
 */
package com.milaren.getshitdone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OvertimeAddedAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // The incoming intent's extras and action are not copied onto this new intent.
        Intent serviceIntent = new Intent(context, OvertimeAddedAlarmService.class);
        context.startService(serviceIntent);

	}
}
