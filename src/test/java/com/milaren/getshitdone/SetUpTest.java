/*
 * Walks the four set-up steps: goal and length, the subgoal list, the success and failure actions,
 * then difficulty with the pause and overtime options. Each step writes into the app's mission,
 * which step one creates, and starts the next step; the last test chains all four from home
 * through each started intent. row, remove and items are shared with the mission screen's subgoal
 * tests.
 */
package com.milaren.getshitdone;

import static com.milaren.getshitdone.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetUpTest {
	
	@Test
	public void stepOneTurnsGoalNumberAndUnitIntoTheMissionLength() {
		SetUpMission1Activity step = open(SetUpMission1Activity.class);
		EditText goal = (EditText) step.findViewById(R.id.goal_input);
		EditText number = (EditText) step.findViewById(R.id.start_number);
		String next = step.getString(R.string.setup1_next_button);
		
		goal.setText("Write the report");
		number.setText("90");
		((Spinner) step.findViewById(R.id.timefactor_spinner)).setSelection(1);
		// Position 1 of the unit spinner is minutes, so 90 becomes 90 × 60,000 ms.
		click(step, next);
		assertEquals(SetUpMission2Activity.class.getName(), started(step));
		assertEquals("Write the report", app().getMission().getGoal());
		assertEquals(90 * MINUTE, app().getMission().getMissionLength());
	}
	
	@Test
	public void stepOneShowsItsErrorsAndStays() {
		SetUpMission1Activity step = open(SetUpMission1Activity.class);
		EditText goal = (EditText) step.findViewById(R.id.goal_input);
		EditText number = (EditText) step.findViewById(R.id.start_number);
		String next = step.getString(R.string.setup1_next_button);
		
		// With an empty goal and a zero number, both fields get their error at once.
		number.setText("0");
		click(step, next);
		assertEquals(step.getString(R.string.empty_mission_error), goal.getError().toString());
		assertEquals(step.getString(R.string.zero_number_error), number.getError().toString());
		
		// Hours are preselected, so 201 is past the 200 hours allowed.
		goal.setText("Write the report");
		// 99,999,999,999 is far past an int's 2,147,483,647, yet it must give the same
		// large-number error.
		for (String tooLarge : new String[] {"201", "99999999999"}) {
			number.setText(tooLarge);
			click(step, next);
			assertEquals(tooLarge, step.getString(R.string.large_number_error), number.getError().toString());
		}
		// Refused input starts nothing and creates no mission.
		assertNull(started(step));
		assertNull(app().getMission());
	}
	
	@Test
	public void stepTwoKeepsTheScreensListAndTheMissionsInStep() {
		Mission m = new Mission();
		app().setMission(m);
		SetUpMission2Activity step = open(SetUpMission2Activity.class);
		EditText input = (EditText) step.findViewById(R.id.setsubgoals_newsubgoal);
		ListView list = (ListView) step.findViewById(R.id.subgoals_list);
		
		// The blank "  " entry must be ignored, so three clicks add only A and B.
		for (String subgoal : new String[] {"A", "B", "  "}) {
			input.setText(subgoal);
			click(step, "Add");
		}
		input.setText("C");
		// The keyboard's Done action adds C just as the button does.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(500);
		assertEquals(Arrays.asList("A", "B", "C"), m.subgoals);
		assertEquals(m.subgoals, items(list));
		// With items in the list the empty-list hint is hidden.
		assertEquals(View.GONE, step.findViewById(R.id.empty).getVisibility());
		
		// Up on the first row and down on the last change nothing.
		row(list, 0, R.id.subgoal_up);
		row(list, 2, R.id.subgoal_down);
		assertEquals(Arrays.asList("A", "B", "C"), m.subgoals);
		// Up on B swaps it with A; down on A, now at position 1, then moves it below C.
		row(list, 1, R.id.subgoal_up);
		assertEquals(Arrays.asList("B", "A", "C"), m.subgoals);
		row(list, 1, R.id.subgoal_down);
		assertEquals(Arrays.asList("B", "C", "A"), m.subgoals);
		assertEquals(m.subgoals, items(list));
		
		// Removing the first row drops B.
		remove(list, 0);
		assertEquals(Arrays.asList("C", "A"), m.subgoals);
		assertEquals(m.subgoals, items(list));
		
		click(step, step.getString(R.string.setup2_next_button));
		assertEquals(SetUpMission3Activity.class.getName(), started(step));
	}
	
	@Test
	public void stepThreeKeepsBothActionsOnBackAndNext() {
		Mission m = new Mission();
		app().setMission(m);
		SetUpMission3Activity step = open(SetUpMission3Activity.class);
		((EditText) step.findViewById(R.id.success_input)).setText("Eat cake");
		((EditText) step.findViewById(R.id.failure_input)).setText("Run 5 km");
		// Back must store both typed actions in the mission before leaving.
		step.onBackPressed();
		assertEquals("Eat cake", m.getSuccessAction());
		assertEquals("Run 5 km", m.getFailureAction());
		
		// A new step three fills its fields from the mission.
		step = open(SetUpMission3Activity.class);
		assertEquals("Eat cake", text(step, R.id.success_input));
		assertEquals("Run 5 km", text(step, R.id.failure_input));
		((EditText) step.findViewById(R.id.failure_input)).setText("Run 10 km");
		click(step, step.getString(R.string.setup3_next_button));
		assertEquals("Run 10 km", m.getFailureAction());
		assertEquals(SetUpMission4Activity.class.getName(), started(step));
	}
	
	@Test
	public void stepFourPicksTheOptionsAndStartsTheMission() {
		Mission m = new Mission();
		m.setMissionLength(120 * MINUTE);
		app().setMission(m);
		SetUpMission4Activity step = open(SetUpMission4Activity.class);
		RadioButton easy = (RadioButton) step.findViewById(R.id.radio_difficulty_easy);
		RadioButton normal = (RadioButton) step.findViewById(R.id.radio_difficulty_normal);
		RadioButton hard = (RadioButton) step.findViewById(R.id.radio_difficulty_hard);
		assertTrue(normal.isChecked());
		
		// Easy is clicked by its title text, hard by its radio button; either way only one choice
		// stays checked.
		click(step, step.getString(R.string.setup4_difficulty_easy_title));
		assertTrue(easy.isChecked());
		assertFalse(normal.isChecked());
		hard.performClick();
		assertTrue(hard.isChecked());
		assertFalse(easy.isChecked());
		click(step, step.getString(R.string.setup4_pause_title));
		// Overtime is toggled twice and ends off, while pause, toggled once, ends on.
		click(step, step.getString(R.string.setup4_overtime_title));
		click(step, step.getString(R.string.setup4_overtime_title));
		step.onBackPressed();
		// Back keeps all three choices.
		assertEquals(2, m.getDifficulty());
		assertTrue(m.isPauseEnabled());
		assertFalse(m.isOvertimeEnabled());
		
		step = open(SetUpMission4Activity.class);
		assertTrue(((RadioButton) step.findViewById(R.id.radio_difficulty_hard)).isChecked());
		assertTrue(((CheckBox) step.findViewById(R.id.checkbox_pause)).isChecked());
		click(step, step.getString(R.string.setup4_difficulty_normal_title));
		click(step, step.getString(R.string.setup4_next_button));
		assertEquals(1, m.getDifficulty());
		assertNotNull(m.getStartTime());
		// Next fixes normal difficulty, sets the start time and, for 120 minutes, schedules breaks
		// every 30 minutes, at 30, 60 and 90.
		assertEquals(Arrays.asList(30 * MINUTE, 60 * MINUTE, 90 * MINUTE), m.getBreakTimes());
		assertEquals(MissionActivity.class.getName(), started(step));
	}
	
	@Test
	public void homeLeadsThroughTheFourStepsIntoTheMission() {
		HomeActivity home = open(HomeActivity.class);
		click(home, home.getString(R.string.intro_boom));
		// openNext builds each step from the intent the last one started, so the chain runs as the
		// app would.
		SetUpMission1Activity step1 = openNext(home, SetUpMission1Activity.class);
		((EditText) step1.findViewById(R.id.goal_input)).setText("Write the report");
		click(step1, step1.getString(R.string.setup1_next_button));
		SetUpMission2Activity step2 = openNext(step1, SetUpMission2Activity.class);
		click(step2, step2.getString(R.string.setup2_next_button));
		SetUpMission3Activity step3 = openNext(step2, SetUpMission3Activity.class);
		click(step3, step3.getString(R.string.setup3_next_button));
		SetUpMission4Activity step4 = openNext(step3, SetUpMission4Activity.class);
		click(step4, step4.getString(R.string.setup4_next_button));
		MissionActivity screen = openNext(step4, MissionActivity.class);
		assertEquals("Write the report", text(screen, R.id.mission_goal));
		// Only the goal was typed, and the length comes out at 60 minutes.
		assertEquals(60 * MINUTE, app().getMission().getMissionLength());
	}
	
	/** Taps a button of the list's row at that position twice within its animation: one tap counts. */
	static void row(ListView list, int position, int button) {
		// Rows are read by child position, which matches the list position while every row is on
		// screen.
		View row = list.getChildAt(position);
		row.findViewById(button).performClick();
		// The second tap lands within the first tap's animation and must be ignored; idling then
		// lets the animation end.
		row.findViewById(button).performClick();
		idle(500);
	}
	
	/** Taps the remove button of the list's row at that position twice within its fade: one tap counts. */
	static void remove(ListView list, int position) {
		// The row's fourth child is its remove button.
		View remove = ((ViewGroup) list.getChildAt(position)).getChildAt(3);
		remove.performClick();
		remove.performClick();
		idle(500);
	}
	
	/**
	 * Reads what the adapter shows, for comparing with the mission's list.
	 */
	static List<Object> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i));
		return items;
	}
}
