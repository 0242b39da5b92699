/*
 * Drives the mission screen through a mission's life: counting down, finishing subgoals, editing
 * the subgoal list, pausing, scheduled breaks, difficulty, overtime, running out and giving up.
 * Time passes by moving the mission's stored dates back with ago and by idling the main looper;
 * each test then reads the timer text, toasts, notifications and the alarm left scheduled. The
 * last test checks that pausing the screen writes the mission so that a fresh read from file
 * matches it.
 */
package com.milaren.getshitdone;

import static com.milaren.getshitdone.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest {
	
	/**
	 * The Robolectric shadow of the app's alarm manager, read by nextAlarm here and by the break
	 * screen tests.
	 */
	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}
	
	/** The receiver that the next scheduled alarm goes to, or null; every alarm wakes the device. */
	static String nextAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		if (alarm != null)
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The alarm's pending intent carries the receiver intent, whose component names the
		// receiver class.
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}
	
	@Test
	public void workingTheSubgoalsEarnsBreaksAndEndsInSuccess() {
		Mission m = mission(60 * MINUTE, 1, "Outline", "Draft");
		MissionActivity screen = open(MissionActivity.class);
		idle(1000);
		assertEquals("Write the report", text(screen, R.id.mission_goal));
		assertEquals("Outline", text(screen, R.id.mission_subgoal));
		// Sixty minutes less about a second of idling shows as 59:5x.
		assertTrue(text(screen, R.id.mission_timer).startsWith("59:5"));
		assertEquals(screen.getString(R.string.mission_notification_title), title(notifications().get(0)));
		assertEquals(BreakAddedAlarmReceiver.class.getName(), nextAlarm());
		
		// Twenty-four minutes spent on the current subgoal; finishing it must bank two minutes of
		// break.
		m.setSubgoalStartTime(ago(new Date(), 24 * MINUTE));
		click(screen, screen.getString(R.string.mission_finishgoal_button));
		assertEquals("Draft", text(screen, R.id.mission_subgoal));
		assertEquals(2 * MINUTE, m.getSavedUpBreakTime(), 1000);
		assertEquals(screen.getString(R.string.mission_rest_earned), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.mission_takebreak).isEnabled());
		
		click(screen, screen.getString(R.string.mission_finishgoal_button));
		// With both subgoals done the goal itself takes the subgoal line, and one more finish ends
		// the mission in success.
		assertEquals("Write the report", text(screen, R.id.mission_subgoal));
		click(screen, screen.getString(R.string.mission_finishgoal_button));
		assertEquals(SuccessActivity.class.getName(), started(screen));
		assertTrue(m.isStopped());
		assertTrue(screen.isFinishing());
	}
	
	@Test
	public void subgoalOverlayEditsTheListAndBackClosesIt() {
		Mission m = mission(60 * MINUTE, 1, "Outline", "Draft");
		MissionActivity screen = open(MissionActivity.class);
		String edit = screen.getString(R.string.edit_subgoal_caption);
		View overlay = screen.findViewById(R.id.subgoal_container);
		ListView list = (ListView) screen.findViewById(R.id.subgoals_list);
		
		click(screen, edit);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		screen.onBackPressed();
		idle(500);
		assertEquals(View.GONE, overlay.getVisibility());
		
		click(screen, edit);
		((EditText) screen.findViewById(R.id.setsubgoals_newsubgoal)).setText("Proofread");
		click(screen, "Add");
		// The new item lands last, at position 2; moving it up gives Outline, Proofread, Draft.
		SetUpTest.row(list, 2, R.id.subgoal_up);
		assertEquals(Arrays.asList("Outline", "Proofread", "Draft"), m.subgoals);
		SetUpTest.row(list, 0, R.id.subgoal_down);
		assertEquals(Arrays.asList("Proofread", "Outline", "Draft"), m.subgoals);
		// Removing position 2 drops Draft, and the adapter must then show the same list as the
		// mission.
		SetUpTest.remove(list, 2);
		assertEquals(Arrays.asList("Proofread", "Outline"), m.subgoals);
		assertEquals(m.subgoals, SetUpTest.items(list));
		click(screen, screen.getString(R.string.edit_subgoal_proceedtext));
		assertEquals(View.GONE, overlay.getVisibility());
		// Closing the overlay shows the new first subgoal.
		assertEquals("Proofread", text(screen, R.id.mission_subgoal));
		
		// With the overlay closed, back is refused with a toast and the screen stays open.
		screen.onBackPressed();
		assertEquals(screen.getString(R.string.mission_noback), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
	
	@Test
	public void pauseStopsTheCountdownAndPlayLeavesThePauseUncounted() {
		Mission m = mission(60 * MINUTE, 1);
		m.setPauseEnabled(true);
		MissionActivity screen = open(MissionActivity.class);
		click(screen, "Pause");
		String shown = text(screen, R.id.mission_timer);
		// Five seconds idle must leave a paused timer unchanged, and no alarm may be set while
		// paused.
		idle(5000);
		assertEquals(shown, text(screen, R.id.mission_timer));
		assertNull(nextAlarm());
		assertEquals(screen.getString(R.string.mission_paused_title), title(notifications().get(0)));
		
		// Ten minutes paused pass.
		m.setStartTime(ago(m.getStartTime(), 10 * MINUTE));
		// Start and pause start move back together, so all ten minutes pass inside the pause.
		m.setPauseStartTime(ago(m.getPauseStartTime(), 10 * MINUTE));
		click(screen, "Play");
		idle(1000);
		// Those ten minutes must not count: about 1.5 s of running leaves 59:5x again, while the
		// total pause time holds the ten minutes.
		assertTrue(text(screen, R.id.mission_timer), text(screen, R.id.mission_timer).startsWith("59:5"));
		assertEquals(10 * MINUTE, m.getTotalPauseTime(), 1000);
		assertEquals(screen.getString(R.string.mission_notification_title), title(notifications().get(0)));
		assertNotNull(nextAlarm());
		
		mission(60 * MINUTE, 1);
		screen = open(MissionActivity.class);
		// Without pause enabled the pause button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.pause_timer_button).getVisibility());
	}
	
	@Test
	public void scheduledBreakAddsBreakTimeAndTakeABreakOpensTheBreakScreen() {
		Mission m = mission(60 * MINUTE, 1);
		// A normal 60 minute mission has its one break at 30 minutes; starting 31 minutes back
		// puts that break in the past.
		m.setStartTime(ago(m.getStartTime(), 31 * MINUTE));
		MissionActivity screen = open(MissionActivity.class);
		idle(1000);
		// The passed break banks five minutes and leaves the schedule, so the next alarm is the
		// failure one.
		assertEquals(5 * MINUTE, m.getSavedUpBreakTime());
		assertTrue(m.getBreakTimes().isEmpty());
		assertEquals(screen.getString(R.string.mission_breakadded), ShadowToast.getTextOfLatestToast());
		assertEquals(MissionFailedAlarmReceiver.class.getName(), nextAlarm());
		
		// The button's text, newline included, is matched as shown.
		click(screen, "TAKE A \nBREAK!");
		assertEquals(BreakActivity.class.getName(), started(screen));
		assertTrue(m.getOnBreak());
		assertNull(nextAlarm());
	}
	
	@Test
	public void difficultyDecidesTheBreakControls() {
		mission(60 * MINUTE, 2);
		MissionActivity screen = open(MissionActivity.class);
		// Hard difficulty hides the break controls entirely.
		assertEquals(View.GONE, screen.findViewById(R.id.break_container).getVisibility());
		
		Mission m = mission(60 * MINUTE, 0);
		m.setTotalBreakTime(90 * 1000);
		screen = open(MissionActivity.class);
		assertEquals(screen.getString(R.string.mission_breaklabel_pussy), text(screen, R.id.mission_breaklabel));
		// On easy the label shows the total break so far, 90 s as " 01:30" with a leading space,
		// and a break can be taken with nothing saved.
		assertEquals(" 01:30", text(screen, R.id.mission_breakleft));
		assertTrue(screen.findViewById(R.id.mission_takebreak).isEnabled());
		
		mission(60 * MINUTE, 1);
		screen = open(MissionActivity.class);
		// Normal difficulty with nothing saved keeps the break button disabled.
		assertFalse(screen.findViewById(R.id.mission_takebreak).isEnabled());
	}
	
	@Test
	public void overtimeShowsInTheLastFiveMinutesAndExtendsTheMission() {
		Mission m = mission(60 * MINUTE, 1);
		m.setOvertimeEnabled(true);
		// Fifty-six minutes in leaves four, inside the last five minutes where overtime is
		// offered.
		m.setStartTime(ago(m.getStartTime(), 56 * MINUTE));
		MissionActivity screen = open(MissionActivity.class);
		idle(1000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.overtime_button_container).getVisibility());
		assertEquals(screen.getString(R.string.mission_overtimeadded), ShadowToast.getTextOfLatestToast());
		
		click(screen, screen.getString(R.string.overtime_caption));
		EditText number = (EditText) screen.findViewById(R.id.overtime_number);
		Spinner unit = (Spinner) screen.findViewById(R.id.overtimefactor_spinner);
		String add = screen.getString(R.string.overtime_proceedtext);
		click(screen, add);
		// Adding with an empty number is refused.
		assertEquals(screen.getString(R.string.invalid_number_error), number.getError().toString());
		// Position 2 is the hours unit; both numbers below must get the large-number error and
		// leave the length at 60 minutes.
		unit.setSelection(2);
		// 1,000,000 hours in seconds is past an int.
		for (String tooLarge : new String[] {"201", "1000000"}) {
			number.setText(tooLarge);
			click(screen, add);
			assertEquals(tooLarge, screen.getString(R.string.large_number_error_overtime), number.getError().toString());
		}
		assertEquals(60 * MINUTE, m.getMissionLength());
		
		number.setText("10");
		// Position 1 is minutes: 10 more on 60 gives 70.
		unit.setSelection(1);
		click(screen, add);
		assertEquals(70 * MINUTE, m.getMissionLength());
		assertEquals(View.GONE, screen.findViewById(R.id.overtime_container).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.overtime_button_container).getVisibility());
		// 70 minutes less the 56 gone and about 3.5 s of idling across the clicks leaves 13:5x.
		assertTrue(text(screen, R.id.mission_timer), text(screen, R.id.mission_timer).startsWith("13:5"));
	}
	
	@Test
	public void runningOutOfTimeOpensTheFailedScreen() {
		Mission m = mission(60 * MINUTE, 1);
		m.setStartTime(ago(m.getStartTime(), 60 * MINUTE - 2000));
		MissionActivity screen = open(MissionActivity.class);
		// Two seconds remain, so three seconds of idling runs out the clock.
		idle(3000);
		assertEquals(FailedActivity.class.getName(), started(screen));
		assertTrue(m.isStopped());
		
		m = mission(60 * MINUTE, 1);
		m.setStartTime(ago(m.getStartTime(), 61 * MINUTE));
		// A mission already past its end sends the screen straight to the failed screen on
		// opening.
		assertEquals(FailedActivity.class.getName(), started(open(MissionActivity.class)));
	}
	
	@Test
	public void giveUpAsksAndOnYesStopsTheMission() {
		Mission m = mission(60 * MINUTE, 1);
		MissionActivity screen = open(MissionActivity.class);
		String giveUp = screen.getString(R.string.mission_give_up);
		click(screen, giveUp);
		// No keeps the mission running and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(500);
		assertFalse(m.isStopped());
		assertNull(started(screen));
		
		click(screen, giveUp);
		// Yes stops the mission, clears its notifications and leaves no alarm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		assertTrue(m.isStopped());
		assertEquals(GiveUpActivity.class.getName(), started(screen));
		assertTrue(notifications().isEmpty());
		assertNull(nextAlarm());
	}
	
	@Test
	public void leavingTheScreenSavesTheMissionForANewProcess() {
		Mission m = mission(60 * MINUTE, 1, "Outline");
		ActivityController<MissionActivity> controller = Robolectric.buildActivity(MissionActivity.class).setup();
		// Added after setup, so only a save on pause can carry it into the file.
		m.subgoals.add("Draft");
		controller.pause();
		
		// Dropping the app's copy forces a read from the file, which must give a new object with
		// the same subgoals and start time.
		app().setMission(null);
		Mission read = app().getMission();
		assertNotSame(m, read);
		assertEquals(Arrays.asList("Outline", "Draft"), read.subgoals);
		assertEquals(m.getStartTime(), read.getStartTime());
	}
}
