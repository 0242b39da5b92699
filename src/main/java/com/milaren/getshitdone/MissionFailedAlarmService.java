package com.milaren.getshitdone;

/**
 * Posts the mission-failed notification as BreakAddedAlarmService does; a tap opens the
 * mission screen.
 */
public class MissionFailedAlarmService extends BreakAddedAlarmService {
	public MissionFailedAlarmService() {
		// Only the title, subtitle and screen differ from BreakAddedAlarmService; AlarmTest checks
		// the title and the screen.
		titleId = R.string.mission_notification_failed_title;
		subtitleId = R.string.mission_notification_failed_subtitle;
		screen = MissionActivity.class;
	}
}
