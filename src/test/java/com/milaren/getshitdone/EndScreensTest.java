/*
 * Covers the screens a mission ends on or rests in: the break screen in its normal and easy forms,
 * and the give-up, failed and success screens. Each test puts a mission into the app, opens the
 * screen, lets time pass or clicks, then checks the mission's fields, the scheduled alarm and the
 * next screen started.
 */
package com.milaren.getshitdone;

import static com.milaren.getshitdone.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EndScreensTest {
	
	/**
	 * Builds a mission already on break, with savedUp milliseconds banked and the break begun
	 * since milliseconds ago.
	 */
	static Mission onBreak(int difficulty, long savedUp, long since) {
		Mission m = mission(60 * MINUTE, difficulty);
		m.setSavedUpBreakTime(savedUp);
		m.setOnBreak(true);
		m.setBreakStartTime(ago(new Date(), since));
		return m;
	}
	
	@Test
	public void normalBreakCountsTheSavedUpTimeDownAndFinishKeepsTheRest() {
		Mission m = onBreak(1, 5 * MINUTE, 2 * MINUTE);
		BreakActivity screen = open(BreakActivity.class);
		idle(1000);
		// Five minutes saved minus two spent leaves 3:00, and one more idled second makes 02:59,
		// so only the prefix "02:5" is checked in case the clock runs slightly late.
		assertTrue(text(screen, R.id.break_timer), text(screen, R.id.break_timer).startsWith("02:5"));
		assertEquals(BreakOverAlarmReceiver.class.getName(), MissionActivityTest.nextAlarm());
		assertEquals(screen.getString(R.string.break_notification_title), title(notifications().get(0)));
		
		click(screen, screen.getString(R.string.break_end_button));
		// Finishing moves the two minutes spent into the total and keeps the three left as saved
		// time; 1000 ms of slack covers the time the test itself takes.
		assertEquals(2 * MINUTE, m.getTotalBreakTime(), 1000);
		assertEquals(3 * MINUTE, m.getSavedUpBreakTime(), 1000);
		assertFalse(m.getOnBreak());
		assertNull(MissionActivityTest.nextAlarm());
		assertEquals(MissionActivity.class.getName(), started(screen));
		
		// A fresh break, opened only to check that back also returns to the mission screen.
		onBreak(1, 5 * MINUTE, 0);
		screen = open(BreakActivity.class);
		screen.onBackPressed();
		assertEquals(MissionActivity.class.getName(), started(screen));
	}
	
	@Test
	public void normalBreakShowsWhenItsTimeIsUp() {
		// Two seconds of the five minutes remain, so three seconds of idling crosses zero.
		onBreak(1, 5 * MINUTE, 5 * MINUTE - 2000);
		BreakActivity screen = open(BreakActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.break_time_up).getVisibility());
		idle(3000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.break_time_up).getVisibility());
		assertEquals("00:00", text(screen, R.id.break_timer));
		assertEquals(screen.getString(R.string.break_over_go), text(screen, R.id.break_finish_break));
	}
	
	@Test
	public void easyBreakCountsTheTotalBreakTimeUp() throws Exception {
		// Easy difficulty with nothing saved: the timer counts the total break up, one minute
		// before plus thirty seconds now, so it shows "01:3".
		Mission m = onBreak(0, 0, 30 * 1000);
		m.setTotalBreakTime(MINUTE);
		ActivityController<BreakActivity> controller = Robolectric.buildActivity(BreakActivity.class).setup();
		BreakActivity screen = controller.get();
		assertEquals(screen.getString(R.string.break_intro_pussy), text(screen, R.id.break_intro));
		// The count-up runs on a timer thread that hands each second to the main looper.
		for (int i = 0; i < 40 && text(screen, R.id.break_timer).isEmpty(); i++) {
			// Real sleeps let the timer thread run; at most forty 50 ms rounds, about two seconds,
			// until the first value appears.
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(text(screen, R.id.break_timer), text(screen, R.id.break_timer).startsWith("01:3"));
		controller.pause();
	}
	
	@Test
	public void giveUpScreenDeletesTheMissionAndStartsOver() throws Exception {
		save(mission(60 * MINUTE, 1));
		GiveUpActivity screen = open(GiveUpActivity.class);
		// Opening the give-up screen alone already removes the saved file.
		assertFalse(saved());
		click(screen, screen.getString(R.string.giveup_button));
		assertEquals(HomeActivity.class.getName(), started(screen));
	}
	
	@Test
	public void failedScreenShowsTheFailureActionAndStartsOver() throws Exception {
		Mission m = mission(60 * MINUTE, 1);
		m.setFailureAction("Run 5 km");
		save(m);
		FailedActivity screen = open(FailedActivity.class);
		assertEquals("Run 5 km", text(screen, R.id.fail_action_text));
		click(screen, screen.getString(R.string.failed_button));
		assertFalse(saved());
		assertEquals(HomeActivity.class.getName(), started(screen));
		
		// An empty failure action must hide the whole action block, as a null one does on the
		// success screen.
		m.setFailureAction("");
		assertEquals(View.GONE, open(FailedActivity.class).findViewById(R.id.fail_action_container).getVisibility());
	}
	
	@Test
	public void successScreenShowsTheSuccessActionAndStartsOver() throws Exception {
		Mission m = mission(60 * MINUTE, 1);
		m.setSuccessAction("Eat cake");
		save(m);
		SuccessActivity screen = open(SuccessActivity.class);
		assertEquals("Eat cake", text(screen, R.id.success_action_text));
		click(screen, screen.getString(R.string.success_button));
		assertFalse(saved());
		assertEquals(HomeActivity.class.getName(), started(screen));
		
		m.setSuccessAction(null);
		assertEquals(View.GONE, open(SuccessActivity.class).findViewById(R.id.success_action_container).getVisibility());
	}
	
	@Test
	public void donateAnswersUnpaidAndOnlyAPaidAnswerThanks() {
		mission(60 * MINUTE, 1);
		SuccessActivity success = open(SuccessActivity.class);
		FailedActivity failed = open(FailedActivity.class);
		for (Activity screen : new Activity[] {success, failed}) {
			click(screen, screen.getString(R.string.success_donate_button));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.donate).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.donate_thanks).getVisibility());
		}
		
		// Marks both screens' purchase helpers as paid, so the next tap takes the thanked branch.
		success.mHelper.setPaidForTest(true);
		failed.mHelper.setPaidForTest(true);
		for (Activity screen : new Activity[] {success, failed}) {
			click(screen, screen.getString(R.string.success_donate_button));
			assertEquals(View.GONE, screen.findViewById(R.id.donate).getVisibility());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.donate_thanks).getVisibility());
		}
		// After a paid tap the success screen's heading also switches to the donation caption.
		assertEquals(success.getString(R.string.success_caption_donate), text(success, R.id.success_intro_text));
	}
}
