package com.milaren.getshitdone;

/**
 * Posts the break-over notification as BreakAddedAlarmService does; a tap opens the
 * break screen.
 */
public class BreakOverAlarmService extends BreakAddedAlarmService {
	public BreakOverAlarmService() {
		// Only the title, subtitle and screen differ from BreakAddedAlarmService; AlarmTest checks
		// the title and the screen.
		titleId = R.string.break_notification_over_title;
		subtitleId = R.string.break_notification_over_subtitle;
		screen = BreakActivity.class;
	}
}
