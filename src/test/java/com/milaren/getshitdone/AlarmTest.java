/*
 * Checks each of the four alarm paths end to end: a broadcast to the receiver must start the
 * matching service, and that service must post a notification with the expected title whose tap
 * opens the expected screen. Each table row gives receiver, service, title string and target
 * screen, in that order.
 */
package com.milaren.getshitdone;

import static com.milaren.getshitdone.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	
	@Test
	public void eachAlarmPostsItsNotificationWhichOpensItsScreen() {
		Object[][] alarms = {
			{BreakAddedAlarmReceiver.class, BreakAddedAlarmService.class, R.string.mission_notification_breakadded_title, MissionActivity.class},
			{BreakOverAlarmReceiver.class, BreakOverAlarmService.class, R.string.break_notification_over_title, BreakActivity.class},
			{MissionFailedAlarmReceiver.class, MissionFailedAlarmService.class, R.string.mission_notification_failed_title, MissionActivity.class},
			{OvertimeAddedAlarmReceiver.class, OvertimeAddedAlarmService.class, R.string.mission_notification_overtimeadded_title, MissionActivity.class},
		};
		for (Object[] alarm : alarms) {
			// Sent as the alarm sends it, to the receiver that the manifest registers.
			app().sendBroadcast(new Intent(app(), (Class<?>) alarm[0]));
			// Runs the main looper's pending work so the receiver handles the broadcast before the
			// started service is read.
			idle(0);
			Intent started = shadowOf(app()).getNextStartedService();
			assertEquals(((Class<?>) alarm[1]).getName(), started.getComponent().getClassName());
			
			@SuppressWarnings("unchecked")
			Class<? extends Service> service = (Class<? extends Service>) alarm[1];
			// Builds the service from the very intent the receiver sent, then runs its create and
			// start steps, which post the notification.
			Robolectric.buildService(service, started).create().startCommand(0, 1);
			List<Notification> posted = notifications();
			// The newest notification belongs to this row's service; earlier rows' notifications
			// stay in the list.
			Notification notification = posted.get(posted.size() - 1);
			assertEquals(app().getString((Integer) alarm[2]), title(notification));
			// The content intent may hold a stack of intents; the last one is the screen shown on
			// top.
			Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
			assertEquals(((Class<?>) alarm[3]).getName(), opens[opens.length - 1].getComponent().getClassName());
		}
	}
}
