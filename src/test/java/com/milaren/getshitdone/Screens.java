package com.milaren.getshitdone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Steps the tests share: the app's mission, clicks on what a screen shows, time passing.
 */
final class Screens {
	static final long MINUTE = 60 * 1000;
	
	static GetShitDoneApp app() {
		return (GetShitDoneApp) RuntimeEnvironment.getApplication();
	}
	
	/** A mission as set-up step 4 starts it, held by the app. */
	static Mission mission(long length, int difficulty, String... subgoals) {
		Mission m = new Mission();
		m.setGoal("Write the report");
		m.setMissionLength(length);
		m.setDifficulty(difficulty);
		m.subgoals.addAll(Arrays.asList(subgoals));
		// Called last, since the break times it sets depend on length and difficulty.
		m.initMission();
		app().setMission(m);
		return m;
	}
	
	/** Moves a date back, as if that much time had passed since. */
	static Date ago(Date date, long millis) {
		return new Date(date.getTime() - millis);
	}
	
	static void save(Mission m) throws Exception {
		// The file name and private mode that HomeActivityTest resumes from; saved() looks for
		// this same name.
		ObjectOutputStream os = new ObjectOutputStream(app().openFileOutput("mission.dat", Context.MODE_PRIVATE));
		os.writeObject(m);
		os.close();
	}
	
	static boolean saved() {
		return Arrays.asList(app().fileList()).contains("mission.dat");
	}
	
	static <T extends Activity> T open(Class<T> screen) {
		// setup() creates, starts, resumes and shows the screen, so its views are laid out.
		return Robolectric.buildActivity(screen).setup().get();
	}
	
	/** Opens the screen that the activity started last, with the intent it was started with. */
	static <T extends Activity> T openNext(Activity from, Class<T> screen) {
		// Takes the started intent off the queue, so started() no longer reports it.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}
	
	/** The class name of the screen the activity started last, or null. */
	static String started(Activity from) {
		// Reading the intent consumes it, so each start is reported only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
	
	static void idle(long millis) {
		// Runs the main looper tasks due within that much fake time; 0 runs only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	/** Clicks the shown view whose text is the given one, as a user would. */
	static void click(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
		// The 500 ms let posted work and short animations after the click finish.
		idle(500);
	}
	
	private static View find(View view, String text) {
		// Only shown views match, so hidden views with the same text are skipped; the first match
		// in tree order wins.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
	
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
	
	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
	
	static String title(Notification notification) {
		// Reads the title that the notification keeps in its extras.
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
