package com.milaren.getshitdone;

/**
 * Posts the overtime-added notification as BreakAddedAlarmService does; a tap opens the
 * mission screen.
 */
public class OvertimeAddedAlarmService extends BreakAddedAlarmService {
	public OvertimeAddedAlarmService() {
		// Only the title, subtitle and screen differ from BreakAddedAlarmService; AlarmTest checks
		// the title and the screen.
		titleId = R.string.mission_notification_overtimeadded_title;
		subtitleId = R.string.mission_notification_overtimeadded_subtitle;
		screen = MissionActivity.class;
	}
}
