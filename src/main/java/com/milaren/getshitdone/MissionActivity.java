/*
 * Runs the screen for an active mission. It works out the time left from the shared Mission held
 * by GetShitDoneApp, shows it with a one-second CountDownTimer, and keeps one AlarmManager alarm
 * aimed at the next event: an earned break, the overtime offer or the mission end. onResume
 * rebuilds the timer, the notification and the subgoal list, and onPause writes the Mission to
 * mission.dat and stops the timer. Pause and play, breaks, subgoal edits and overtime each change
 * the Mission, then call setupTimer, setNextAlarm and updateBreakUI to bring the display and the
 * alarm back in line. Success, give-up and failure all go through cancelMission, which clears
 * alarms, the notification, the saved file and the timer.
 */
package com.milaren.getshitdone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;

public class MissionActivity extends Activity {

	/**
	 * Only setupTimer creates this, so it is null before its first call. onPause, takeBreak,
	 * pauseTimer, addOvertime and cancelMission cancel it, and onResume or playTimer rebuild it,
	 * so a hidden screen does not keep ticking.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * True while the subgoal editor overlay is shown. While it is true, onBackPressed closes that
	 * overlay instead of showing the no-back toast.
	 */
	private boolean subgoalsOpen = false;
	/**
	 * Plays the same role as subgoalsOpen for the overtime entry overlay. If both flags are set,
	 * the subgoal overlay is closed first.
	 */
	private boolean overtimeOpen = false;

	/**
	 * Builds the parts of the screen that do not depend on elapsed time. Everything time-based is
	 * left to onResume, which runs after this.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mission);

		// getActionBar exists only from API 11, so the call sits behind the version check that the
		// NewApi suppression relies on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		// get width and height
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The display size in pixels becomes the target size passed to ImageMaker for every
		// background and divider below.
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// prepare bitmaps
		ImageMaker.getInstance().setImage(findViewById(R.id.main_layout),
				getResources(), R.drawable.bg1, screenWidth, screenHeight);
		
		// The overlays and dividers get a fifth of the screen height. screenHeight/5 is integer
		// division, so a 1280-pixel screen gives 256 pixels each.
		ImageMaker.getInstance().setImage(findViewById(R.id.subgoal_main),
				getResources(), R.drawable.bg4, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.overtime_main),
				getResources(), R.drawable.bg4, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview1),
				getResources(), R.drawable.divider_topleft, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview2),
				getResources(), R.drawable.divider_bottomleft, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview3),
				getResources(), R.drawable.divider_topleft, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview4),
				getResources(), R.drawable.divider_bottomleft, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview5),
				getResources(), R.drawable.divider_topright, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview7),
				getResources(), R.drawable.divider_topleft, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview6),
				getResources(), R.drawable.divider_topright, screenWidth, (int)Math.ceil(screenHeight/5));
		
		ImageMaker.getInstance().setImage(findViewById(R.id.imageview8),
				getResources(), R.drawable.divider_bottomright, screenWidth, (int)Math.ceil(screenHeight/5));
		

		// Overtime spinner
		Spinner spinner = (Spinner) findViewById(R.id.overtimefactor_spinner);
		// The overtime unit choices come from a string-array resource. addOvertime turns the
		// selected index into a multiplier.
		ArrayAdapter<CharSequence> timefactorAdapter = ArrayAdapter
				.createFromResource(this, R.array.setup1_timefactor_picker,
						R.layout.light_spinner);
		timefactorAdapter.setDropDownViewResource(R.layout.light_spinner_item);
		spinner.setAdapter(timefactorAdapter);
		// Index 1 is the default unit, and addOvertime multiplies it by 60 seconds, so a bare
		// number counts as minutes.
		spinner.setSelection(1);

		// set goal text
		TextView mMissionTitleTextField = (TextView) findViewById(R.id.mission_goal);
		// Only the goal text is set here. The current subgoal and the list are filled in onResume,
		// because they change while the mission runs.
		mMissionTitleTextField.setText(((GetShitDoneApp) getApplication())
				.getMission().getGoal());

		// set next alarm, if mission not paused
		Mission m = ((GetShitDoneApp) getApplication()).getMission();
		// pauseTimer cancels every alarm, so a paused mission gets none here. playTimer schedules
		// the next alarm when the user resumes.
		if (!m.isPaused())
			setNextAlarm();

		// add subgoal on press enter
		TextView inputField = (TextView) findViewById(R.id.setsubgoals_newsubgoal);
		// Any editor action from the field, such as the keyboard's action key, adds the typed text
		// as a subgoal. Returning true marks the action as handled.
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				addSubgoal(v);
				return true;
			}
		});
	}

	/**
	 * Recomputes everything time-based whenever the screen returns, because onPause cancelled the
	 * countdown and time has passed while the screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		// if returned from pause, update total pause time
		if (m.isPaused()) {
			// While paused, the time since pauseStartTime is added to totalPauseTime and
			// pauseStartTime is reset to now. The next fold in playTimer, takeBreak or addOvertime
			// then adds only the time after this point, so nothing is counted twice.
			long pauseDuration = new Date().getTime()
					- m.getPauseStartTime().getTime();
			m.setTotalPauseTime(m.getTotalPauseTime() + pauseDuration);
			m.setPauseStartTime(new Date());
		}

		// if overtime enabled, show overtime button immediatly
		if (m.isShowOvertime()) {
			// showOvertime stays set in the Mission after the timer offers overtime. The button
			// therefore reappears even when the tick that showed it ran in an earlier session.
			View container = findViewById(R.id.overtime_button_container);
			container.setVisibility(View.VISIBLE);
		}

		// Remaining time is the planned length minus the wall-clock time since start, with breaks
		// and pauses added back. For example, a 60-minute mission started 45 minutes ago, with 5
		// minutes of break and 3 of pause, has 60 - 45 + 5 + 3 = 23 minutes left.
		long timeLeft = (m.getMissionLength() - (new Date().getTime() - m
				.getStartTime().getTime()))
				+ m.getTotalBreakTime()
				+ m.getTotalPauseTime();

		// A value of zero or less means the mission ran out while the screen was away.
		if (timeLeft > 0) {

			// set timer on resume (to show right time)
			if (m.isPaused()) {
				// No timer runs while paused; the frozen value is drawn once as MM:SS. For
				// example, 125000 ms shows as 02:05, and minutes do not wrap at 60, so 90 minutes
				// shows as 90:00.
				AutoResizeTextView mMissionTimeTextField = (AutoResizeTextView) findViewById(R.id.mission_timer);
				mMissionTimeTextField.setText(String.format("%02d",
						(int) timeLeft / 1000 / 60)
						+ ':'
						+ String.format("%02d", (int) timeLeft / 1000 % 60));
				mMissionTimeTextField.resizeText();

				// set notification
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Notification id 0 is used in every state. cancelAll clears the running
				// notification before the paused one is posted, and the ongoing flag keeps the
				// user from swiping it away.
				mNotificationManager.cancelAll();
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(R.drawable.ic_stat_not_icon)
						.setContentTitle(
								getString(R.string.mission_paused_title))
						.setContentText(
								getString(R.string.mission_paused_subtitle))
						.setOngoing(true);

				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(this, MissionActivity.class);

				// The stack builder object will contain an artificial back
				// stack for the
				// started Activity.
				// This ensures that navigating backward from the Activity leads
				// out of
				// your app to the Home screen.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addNextIntent(resultIntent);
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mNotificationManager.cancelAll();
				mNotificationManager.notify(0, mBuilder.build());

				// hide pause button
				View pb = findViewById(R.id.pause_timer_button);
				// While paused, only the play button shows. pauseTimer and playTimer swap the two
				// buttons later.
				pb.setVisibility(View.GONE);

			} else{
				// In the running state, the countdown starts from the freshly computed remaining
				// time. Its ticks keep the display and the break bookkeeping going.
				setupTimer(timeLeft);
				
				// set notification
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(R.drawable.ic_stat_not_icon)
						.setContentTitle(
								getString(R.string.mission_notification_title))
						.setContentText(
								getString(R.string.mission_notification_subtitle))
						.setOngoing(true);

				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(this, MissionActivity.class);

				// The stack builder object will contain an artificial back
				// stack for the
				// started Activity.
				// This ensures that navigating backward from the Activity leads
				// out of
				// your app to the Home screen.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addNextIntent(resultIntent);
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mNotificationManager.cancelAll();
				mNotificationManager.notify(0, mBuilder.build());
				
				// hide play button
				View pb = findViewById(R.id.play_timer_button);
				pb.setVisibility(View.GONE);
				// A mission that does not allow pausing never shows the pause button.
				if(!m.isPauseEnabled()){
					View p = findViewById(R.id.pause_timer_button);
					p.setVisibility(View.GONE);
				}
			}

			((TextView) findViewById(R.id.mission_subgoal)).setText(m
					.getNextSubgoal());

			// --------------Subgoal-list----------------------
			// Create an ArrayAdapter
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_subgoal, R.id.label, m.subgoals);

			// Configure the list view
			ListView listView = (ListView) findViewById(R.id.subgoals_list);
			// The adapter wraps m.subgoals itself, so any later change to that list only needs
			// notifyDataSetChanged to show up. The empty view appears when the list has no items.
			listView.setTextFilterEnabled(true);
			listView.setAdapter(adapter);
			listView.setEmptyView(findViewById(R.id.empty));
			// --------------Subgoal-list end----------------------

			updateBreakUI();

		} else {
			// timer falsch reingekommen... abbrechen
			Intent newIntent = new Intent(getApplicationContext(),
					FailedActivity.class);
			// This screen does not finish itself on this path.
			startActivity(newIntent);
			this.overridePendingTransition(R.anim.animation_enter,
					R.anim.animation_leave);
		}
	}

	/**
	 * Finishing a subgoal removes the head of m.subgoals. The mission counts as complete only when
	 * the button is pressed with the list already empty.
	 */
	public void finishGoal(View view) {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		// An empty list means the main goal itself was just finished, so the mission ends as a
		// success. cancelMission runs first, so alarms and the saved file are gone before
		// SuccessActivity opens.
		if (m.subgoals.size() == 0) { // last goal finished
			cancelMission();

			Intent newIntent = new Intent(this, SuccessActivity.class);
			startActivity(newIntent);
			this.overridePendingTransition(R.anim.animation_enter,
					R.anim.animation_leave);

		} else {

			m.subgoals.remove(0);

			TextView mSubgoalTextField = (TextView) findViewById(R.id.mission_subgoal);
			mSubgoalTextField.setText(m.getNextSubgoal());

			ListView listView = (ListView) findViewById(R.id.subgoals_list);
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView
					.getAdapter();
			// The adapter shares m.subgoals, so notifying it is enough to drop the finished row.
			adapter.notifyDataSetChanged();

			Date current = new Date();
			// The break reward is one twelfth of the time spent on the subgoal; for example, 24
			// minutes of work earns 2 minutes of break. The subgoal clock restarts at the same
			// instant, so no time counts toward two subgoals.
			long timeTaken = current.getTime()
					- m.getSubgoalStartTime().getTime();
			m.setSavedUpBreakTime(m.getSavedUpBreakTime() + timeTaken / 12);
			m.setSubgoalStartTime(current);

			updateBreakUI();

			// show a toast
			Context context = getApplicationContext();
			CharSequence text = getString(R.string.mission_rest_earned);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

			((GetShitDoneApp) getApplication()).setMission(m);

		}
	}

	/**
	 * Starts a break by recording its start on the Mission and opening BreakActivity. It then
	 * cancels every alarm and the countdown, so nothing fires during the break.
	 */
	public void takeBreak(View v) {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		// if break taken in pause, add now + playdate - pausestart to pausetime
		if (m.isPaused()) {
			// A break taken while paused adds the current pause stretch to totalPauseTime, so that
			// pause still counts toward the remaining time.
			long pauseDuration = new Date().getTime()
					- m.getPauseStartTime().getTime();
			m.setTotalPauseTime(m.getTotalPauseTime() + pauseDuration);
		}

		m.setBreakStartTime(new Date());
		m.setOnBreak(true);
		Intent newIntent = new Intent(this, BreakActivity.class);
		startActivity(newIntent);
		this.overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);

		// Cancel alarms
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Each PendingIntent is rebuilt with the same receiver class and request code 0 that
		// setNextAlarm used. AlarmManager matches on those, so these cancels remove whichever
		// alarm is pending.
		Intent intent1 = new Intent(this, BreakAddedAlarmReceiver.class);
		PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, intent1, 0);
		am.cancel(pi1);
		Intent intent2 = new Intent(this, MissionFailedAlarmReceiver.class);
		PendingIntent pi2 = PendingIntent.getBroadcast(this, 0, intent2, 0);
		am.cancel(pi2);
		Intent intent3 = new Intent(this, OvertimeAddedAlarmReceiver.class);
		PendingIntent pi3 = PendingIntent.getBroadcast(this, 0, intent3, 0);
		am.cancel(pi3);

		// Cancel timer
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	/**
	 * Shows the break state by difficulty. 2 hides breaks entirely; 1 shows the saved-up balance
	 * and allows a break only when some exists; 0 shows the total break time taken and never
	 * blocks a break. Any other value changes nothing.
	 */
	public void updateBreakUI() {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		if (m.getDifficulty() == 2) {
			findViewById(R.id.break_container).setVisibility(View.GONE);
		} else if (m.getDifficulty() == 1) {
			((TextView) findViewById(R.id.mission_breakleft)).setText(" "
					+ String.format("%02d", m.getSavedUpBreakTime() / 1000 / 60)
					+ ":"
					+ String.format("%02d", m.getSavedUpBreakTime() / 1000
							% 60));

			// Integer division already truncates, so the button is enabled only from 1000 ms of
			// saved-up time. At 999 ms it shows 00:00 and stays disabled.
			if (Math.floor(m.getSavedUpBreakTime() / 1000) > 0) {
				((Button) findViewById(R.id.mission_takebreak)).setEnabled(true);
				((Button) findViewById(R.id.mission_takebreak))
						.setText("TAKE A \nBREAK!");
			} else {
				((Button) findViewById(R.id.mission_takebreak))
						.setEnabled(false);
				((Button) findViewById(R.id.mission_takebreak))
						.setText("WORK\nHARDER!");
			}
		} else if (m.getDifficulty() == 0) { // Pussy
			((TextView) findViewById(R.id.mission_breaklabel))
					.setText(getString(R.string.mission_breaklabel_pussy));
			((TextView) findViewById(R.id.mission_breakleft)).setText(" "
					+ String.format("%02d", m.getTotalBreakTime() / 1000 / 60)
					+ ":"
					+ String.format("%02d", m.getTotalBreakTime() / 1000 % 60));
			((Button) findViewById(R.id.mission_takebreak)).setEnabled(true);
			((Button) findViewById(R.id.mission_takebreak))
					.setText("TAKE A \nBREAK!");
		}
	}

	/**
	 * Asks for confirmation first. Only the positive button ends the mission, and cancelMission
	 * runs before GiveUpActivity opens.
	 */
	public void giveUp(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.giveup_prompt)
				.setCancelable(true)
				.setPositiveButton(R.string.giveup_positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								cancelMission();

								Intent newIntent = new Intent(
										getApplicationContext(),
										GiveUpActivity.class);
								startActivity(newIntent);
								MissionActivity.this.overridePendingTransition(
										R.anim.animation_enter,
										R.anim.animation_leave);
							}
						})
				.setNegativeButton(R.string.giveup_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Shared teardown for success, give-up and failure. It also finishes this activity, so callers
	 * only start their next screen.
	 */
	public void cancelMission() {
		// set mission stopped
		Mission m = ((GetShitDoneApp) getApplication()).getMission();
		m.setStopped();

		// Cancel notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the ongoing running or paused notification posted under id 0.
		notificationManager.cancelAll();

		// Cancel alarms
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent1 = new Intent(this, BreakAddedAlarmReceiver.class);
		PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, intent1, 0);
		am.cancel(pi1);
		Intent intent2 = new Intent(this, MissionFailedAlarmReceiver.class);
		PendingIntent pi2 = PendingIntent.getBroadcast(this, 0, intent2, 0);
		am.cancel(pi2);
		Intent intent3 = new Intent(this, OvertimeAddedAlarmReceiver.class);
		PendingIntent pi3 = PendingIntent.getBroadcast(this, 0, intent3, 0);
		am.cancel(pi3);

		// Delete Mission File
		this.deleteFile("mission.dat");

		// Cancel timer
		if (countDownTimer != null)
			countDownTimer.cancel();

		// Close mission activity
		finish();
	}

	/**
	 * Schedules the single alarm that should wake the app next while this screen may be gone. That
	 * is the next earned-break point or the mission end, moved earlier to the overtime offer when
	 * the offer comes sooner.
	 */
	public void setNextAlarm() {
		// only if not initial notification
		if (!getIntent().getBooleanExtra("notificationinit", false)) {

			Mission m = ((GetShitDoneApp) getApplication()).getMission();
			// Same remaining-time formula as in onResume.
			long timeLeft = (m.getMissionLength() - (new Date().getTime() - m
					.getStartTime().getTime()))
					+ m.getTotalBreakTime()
					+ m.getTotalPauseTime();

			// if break enabled, set next alarm to latest break
			PendingIntent pi = null;
			long alarmIn = 0;
			// breakTimes holds remaining-time thresholds, with the next one at the end of the
			// list, since the timer removes the last entry once the countdown drops below it. The
			// alarm is therefore due at timeLeft minus that value; for example, 40 minutes left
			// and a last entry of 30 minutes gives an alarm in 10 minutes.
			if (m.breakTimes.size() > 0) {
				// set alarm at last break
				alarmIn = timeLeft
						- m.breakTimes.get(m.breakTimes.size() - 1);
				Intent intent = new Intent(this,
						BreakAddedAlarmReceiver.class);
				pi = PendingIntent.getBroadcast(this, 0, intent, 0);

			} else { // no more breaks. alarm at last second.
			// set alarm at end of mission
				alarmIn = (m
				.getMissionLength() - (new Date().getTime() - m
						.getStartTime().getTime()))
				+ m.getTotalBreakTime()
				+ m.getTotalPauseTime();

				Intent intent = new Intent(this,
						MissionFailedAlarmReceiver.class);
				pi = PendingIntent.getBroadcast(this, 0, intent, 0);
			}
			
			// Cancel alarms
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// All three alarm kinds are cancelled before one is set, so at most one is pending
			// after this method. The alarm uses elapsed realtime with the wakeup type, which
			// counts through sleep and ignores wall-clock changes.
			Intent intent1 = new Intent(this,
					BreakAddedAlarmReceiver.class);
			PendingIntent pi1 = PendingIntent.getBroadcast(this, 0,
					intent1, 0);
			am.cancel(pi1);
			Intent intent2 = new Intent(this,
					MissionFailedAlarmReceiver.class);
			PendingIntent pi2 = PendingIntent.getBroadcast(this, 0,
					intent2, 0);
			am.cancel(pi2);
			Intent intent3 = new Intent(this,
					OvertimeAddedAlarmReceiver.class);
			PendingIntent pi3 = PendingIntent.getBroadcast(this, 0,
					intent3, 0);
			am.cancel(pi3);

			// if overtime possible, set next alarm to overtime
			// 5 minutes before mission failed
			if (m.isOvertimeEnabled() && timeLeft > 5 * 60 * 1000
					&& alarmIn > timeLeft - 5 * 60 * 1000) {

				// Overtime wins when it is enabled, more than five minutes remain, and the planned
				// alarm would fire later than five minutes before the end. For example, 20 minutes
				// left with no breaks gives an end alarm at 20 minutes, which is replaced by an
				// overtime alarm at 15.
				alarmIn = timeLeft - 5 * 60 * 1000;
				Intent intent = new Intent(this,
						OvertimeAddedAlarmReceiver.class);
				pi = PendingIntent.getBroadcast(this, 0, intent, 0);
			}
			
			// set alarm
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + alarmIn, pi);
		}
	}

	/**
	 * Each time the screen leaves the foreground, the Mission is stored and the countdown stops.
	 * onResume rebuilds the countdown from the stored start, break and pause times, so no state
	 * lives only in the timer.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Writes the whole Mission with Java serialization to the app-private mission.dat,
		// overwriting it each time; cancelMission deletes this file. Any failure is printed and
		// otherwise ignored.
		try {
			FileOutputStream fos = this.openFileOutput("mission.dat",
					Activity.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(((GetShitDoneApp) getApplication()).getMission());
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cancel timer
		if (countDownTimer != null)
			countDownTimer.cancel();

	}

	/**
	 * Freezes the mission. The pause start is recorded so playTimer can add the paused stretch
	 * back, the paused notification replaces the running one, alarms and the countdown stop, and
	 * the pause button gives way to play.
	 */
	public void pauseTimer(View v) {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		// set paused
		m.setPaused(true);

		// set pause start time
		m.setPauseStartTime(new Date());

		// set notification
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_stat_not_icon)
				.setContentTitle(getString(R.string.mission_paused_title))
				.setContentText(getString(R.string.mission_paused_subtitle))
				.setOngoing(true);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, MissionActivity.class);

		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager.cancelAll();
		mNotificationManager.notify(0, mBuilder.build());

		// Cancel alarms
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent1 = new Intent(this, BreakAddedAlarmReceiver.class);
		PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, intent1, 0);
		am.cancel(pi1);
		Intent intent2 = new Intent(this, MissionFailedAlarmReceiver.class);
		PendingIntent pi2 = PendingIntent.getBroadcast(this, 0, intent2, 0);
		am.cancel(pi2);
		Intent intent3 = new Intent(this, OvertimeAddedAlarmReceiver.class);
		PendingIntent pi3 = PendingIntent.getBroadcast(this, 0, intent3, 0);
		am.cancel(pi3);

		// cancel timer
		countDownTimer.cancel();

		// hide
		v.setVisibility(View.GONE);

		// show play button
		View pb = findViewById(R.id.play_timer_button);
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses pauseTimer. The pause stretch is added to totalPauseTime before the remaining time
	 * is computed, and setNextAlarm runs after that, so both use the same corrected value.
	 */
	public void playTimer(View v) {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		// Convert to unpaused
		m.setPaused(false);

		// update pause time
		long pauseDuration = new Date().getTime()
				- m.getPauseStartTime().getTime();
		// For example, a pause of 7 minutes adds 420000 ms, so the countdown restarts where it
		// stood when the pause began.
		m.setTotalPauseTime(m.getTotalPauseTime() + pauseDuration);

		// calculate left timer time
		long timeLeft = (m.getMissionLength() - (new Date().getTime() - m
				.getStartTime().getTime()))
				+ m.getTotalBreakTime()
				+ m.getTotalPauseTime();

		// start timer again
		setupTimer(timeLeft);

		// set next alarm
		setNextAlarm();

		// start notification
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_stat_not_icon)
				.setContentTitle(
						getString(R.string.mission_notification_title))
				.setContentText(
						getString(R.string.mission_notification_subtitle))
				.setOngoing(true);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, MissionActivity.class);

		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager.cancelAll();
		mNotificationManager.notify(0, mBuilder.build());

		// hide
		v.setVisibility(View.GONE);

		// show pause button
		View pb = findViewById(R.id.pause_timer_button);
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * Back never leaves the mission screen: it closes an open overlay, or else shows a toast.
	 */
	@Override
	public void onBackPressed() {
		if (subgoalsOpen)
			closeEditSubgoals();
		else if (overtimeOpen)
			closeOvertime();
		else {
			Context context = getApplicationContext();
			CharSequence text = getString(R.string.mission_noback);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}

	/**
	 * Shows the subgoal editor with a 200 ms fade-in and sets the flag that lets back close it.
	 */
	public void editSubgoals(View view) {

		subgoalsOpen = true;

		View container = findViewById(R.id.subgoal_container);

		container.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(200);
		container.startAnimation(anim);
	}

	public void closeEditSubgoals(View view) {
		closeEditSubgoals();
	}

	/**
	 * Refreshes the current-subgoal text first, since adding, removing or reordering may have
	 * changed the head of the list. The container is hidden only in onAnimationEnd, so the
	 * fade-out stays visible.
	 */
	public void closeEditSubgoals() {

		subgoalsOpen = false;

		// update current subgoal text
		Mission m = ((GetShitDoneApp) getApplication()).getMission();
		((TextView) findViewById(R.id.mission_subgoal))
				.setText(m.getNextSubgoal());

		final View container = findViewById(R.id.subgoal_container);

		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				container.setVisibility(View.GONE);
			}
		});
		container.startAnimation(anim);
	}

	/**
	 * Direction 1 moves a row one place toward the top, and -1 moves it one place toward the
	 * bottom.
	 */
	public void goalUp(View v) {
		switchGoal(v, 1);
	}

	public void goalDown(View v) {
		switchGoal(v, -1);
	}

	/**
	 * Swaps the tapped row's subgoal with its neighbour in the data at once, but tells the adapter
	 * only after the slide ends. The rows therefore redraw in their new order exactly when the
	 * animation finishes.
	 */
	public void switchGoal(View v, int direction) {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		// With fewer than two subgoals there is nothing to swap.
		if (m.subgoals.size() > 1) {
			final ListView listView = (ListView) findViewById(R.id.subgoals_list);
			// Disabling the list does not block its row buttons, so taps are ignored here instead.
			if (!listView.isEnabled())
				return;

			// get view
			final LinearLayout row = (LinearLayout) v.getParent();

			// get clicked position
			int clickedPos = listView.getFirstVisiblePosition()
					+ listView.indexOfChild(row);

			// clickedPos is the first visible position plus the row's index among visible
			// children; for example, 3 + 2 = 5, and moving up swaps positions 5 and 4. A move up
			// from the top or down from the bottom does nothing.
			final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView
					.getAdapter();

			// only switch if not first when direction = 1; only switch if not
			// last when direction = -1;
			if (!((direction == 1 && clickedPos == 0) || (direction == -1 && clickedPos == listView
					.getCount() - 1))) {

				// The neighbour is looked up among visible children, so it is null when scrolled
				// off screen. The null checks below then animate only the tapped row.
				final LinearLayout otherRow = (LinearLayout) listView
						.getChildAt(listView.indexOfChild(row) - direction);

				// switch in datamodell
				Collections.swap(m.subgoals, clickedPos, clickedPos - direction);
				((GetShitDoneApp) getApplication()).setMission(m);

				// animate
				listView.setEnabled(false);

				Animation upAnimation = new TranslateAnimation(0, 0, 0,
						-row.getHeight());
				upAnimation.setDuration(200);

				Animation downAnimation = new TranslateAnimation(0, 0, 0,
						row.getHeight());
				downAnimation.setDuration(200);

				// Only the tapped row's animation gets a listener, so the list is re-enabled and
				// redrawn once per swap. Both rows' animations are cleared there.
				if (direction == 1) {
					// current goal should raise up
					upAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							listView.setEnabled(true);
							adapter.notifyDataSetChanged();
							row.clearAnimation();
							if (otherRow != null)
								otherRow.clearAnimation();
						}
					});

					row.startAnimation(upAnimation);

					if (otherRow != null)
						otherRow.startAnimation(downAnimation);

				} else {
					// current goal should move down
					downAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							listView.setEnabled(true);
							adapter.notifyDataSetChanged();
							row.clearAnimation();
							if (otherRow != null)
								otherRow.clearAnimation();
						}
					});

					row.startAnimation(downAnimation);

					if (otherRow != null)
						otherRow.startAnimation(upAnimation);
				}

			}
		}
	}

	/**
	 * Called by the add button and by the field's editor action. Non-empty text is appended as the
	 * last subgoal, the field is cleared and the list scrolls to the new row. Empty text instead
	 * hides the keyboard, so the action key on an empty field closes it.
	 */
	public void addSubgoal(View v) {
		Mission m = ((GetShitDoneApp) getApplication()).getMission();

		ListView listView = (ListView) findViewById(R.id.subgoals_list);
		final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView
				.getAdapter();

		EditText inputField = (EditText) findViewById(R.id.setsubgoals_newsubgoal);
		String text = inputField.getText().toString();
		if (text.length() > 0) {
			m.subgoals.add(text);
			((GetShitDoneApp) getApplication()).setMission(m);
			adapter.notifyDataSetChanged();
			inputField.setText("");
			inputField.requestFocus();
			listView.setSelection(adapter.getCount() - 1);
		} else {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Removes the tapped subgoal from the data at once but notifies the adapter only after the
	 * delete animation, so the row plays out before the list closes the gap.
	 */
	public void removeSubgoal(View v) {
		final ListView listView = (ListView) findViewById(R.id.subgoals_list);
		// A tap during the fade would remove by stale row positions, so it is ignored.
		if (!listView.isEnabled())
			return;
		listView.setEnabled(false);

		// get view
		final LinearLayout row = (LinearLayout) v.getParent();

		// get clicked position
		int clickedPos = listView.getFirstVisiblePosition()
				+ listView.indexOfChild(row);

		// remove
		final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView
				.getAdapter();

		Mission m = ((GetShitDoneApp) getApplication()).getMission();
		// The position is computed as in switchGoal, from the first visible position plus the
		// row's child index.
		m.subgoals.remove(clickedPos);
		((GetShitDoneApp) getApplication()).setMission(m);

		Animation deleteAnimation = AnimationUtils.loadAnimation(this,
				R.anim.delete_subgoal);
		deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				listView.setEnabled(false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// clear animation
				row.clearAnimation();
				listView.setEnabled(true);
				adapter.notifyDataSetChanged();
			}
		});
		deleteAnimation.setDuration(200);
		row.startAnimation(deleteAnimation);
	}

	/**
	 * Validates the overtime amount and converts it to milliseconds using the chosen unit. It then
	 * extends the mission and rebuilds the break thresholds, the display and the alarm from the
	 * new remaining time.
	 */
	public void addOvertime(View v) {
		// validate input
		boolean valid = true;
		EditText timeNumberInput = (EditText) findViewById(R.id.overtime_number);

		int timeNumber = 1;

		// check for empty field
		if (timeNumberInput.getText().toString().trim().length() == 0) { 														
			// Input made only of whitespace counts as empty.
			valid = false;
			timeNumberInput.setError(getString(R.string.invalid_number_error));
		} else if (timeNumberInput.getText().toString().length() != 0) {
			// check for big integer
			try {
				// parseInt fails for text that is not a plain integer or that exceeds the int
				// range, and both cases show the too-large error.
				timeNumber = Integer.parseInt(timeNumberInput.getText().toString());
			} catch (Exception e) {
				valid = false;
				timeNumberInput
						.setError(getString(R.string.large_number_error));
			}
		}

		// check if overtime too long (200 hours)
		long overtimeLength = 0;
		if (valid) {
			try {
				Spinner spinner = (Spinner) findViewById(R.id.overtimefactor_spinner);
				int timeFactorIndex = (int) spinner.getSelectedItemId();
				// Maps the unit index to seconds: 0 keeps the number, 1 multiplies by 60, 2 by
				// 3600 and 3 by 86400, and any other index falls back to 3600. The long cast
				// before multiplying keeps large int inputs from overflowing.
				switch (timeFactorIndex) {
				case 0:
					overtimeLength = timeNumber;
					break;
				case 1:
					overtimeLength = (long) timeNumber * 60;
					break;
				case 2:
					overtimeLength = (long) timeNumber * 60 * 60;
					break;
				case 3:
					overtimeLength = (long) timeNumber * 24 * 60 * 60;
					break;
				default:
					overtimeLength = (long) timeNumber * 60 * 60;
					break;
				}

				overtimeLength *= 1000;

				// The limit is 720000000 ms, which is 200 hours. For example, 3 with index 2 gives
				// 10800000 ms and passes, while 9 with index 3 gives 777600000 ms and is rejected.
				if (overtimeLength > 720000000L) {
					valid = false;
					timeNumberInput
							.setError(getString(R.string.large_number_error_overtime));
				}

			} catch (Exception e) {
				valid = false;
				timeNumberInput
						.setError(getString(R.string.large_number_error_overtime));
			}
		}

		if (valid) {

			Mission m = ((GetShitDoneApp) getApplication()).getMission();

			// hide overtime button
			m.setShowOvertime(false);
			// Overtime is offered once: the button is hidden and showOvertime is cleared, so
			// onResume does not bring it back.
			View container = findViewById(R.id.overtime_button_container);
			container.setVisibility(View.GONE);

			// extend mission and recalculate break times
			m.setMissionLength(m.getMissionLength() + overtimeLength);
			// Break thresholds are recomputed for the extended remaining time, because the old
			// ones were laid out for the shorter mission.
			m.calculateBreakTimes((m.getMissionLength() - (new Date().getTime() - m
					.getStartTime().getTime())) + m.getTotalBreakTime() + m.getTotalPauseTime());
						
			// Cancel timer (stays paused)
			if (countDownTimer != null)
				countDownTimer.cancel();
	
			// update pause time
			if(m.isPaused()){
				// The same pause fold as in onResume, so the totals are current before the
				// remaining time is recomputed below.
				long pauseDuration = new Date().getTime()
						- m.getPauseStartTime().getTime();
				m.setTotalPauseTime(m.getTotalPauseTime() + pauseDuration);
				m.setPauseStartTime(new Date());
			}
			
			((GetShitDoneApp) getApplication()).setMission(m);

			// The remaining time now includes the overtime; for example, 3 minutes left plus 10
			// minutes added gives 13 minutes.
			long timeLeft = (m.getMissionLength() - (new Date().getTime() - m
					.getStartTime().getTime()))
					+ m.getTotalBreakTime()
					+ m.getTotalPauseTime();

			// if mission not failed, start timer and set alarm
			if (timeLeft > 0) {				

				// show right time while paused
				if (m.isPaused()) {
					AutoResizeTextView mMissionTimeTextField = (AutoResizeTextView) findViewById(R.id.mission_timer);
					mMissionTimeTextField.setText(String.format(
							"%02d",  (int) timeLeft / 1000 / 60)
							+ ':'
							+ String.format("%02d", (int) timeLeft / 1000 % 60));
					mMissionTimeTextField.resizeText();
				} else {
					// The old countdown was cancelled above, so a fresh one starts from the new
					// remaining time.
					setupTimer(timeLeft);
				}

				// set next alarm
				setNextAlarm();
			}
			
			// The overlay closes only on valid input. Invalid input leaves it open, with the error
			// shown on the field.
			closeOvertime();

		}
	}

	/**
	 * Shows the overtime overlay with a 200 ms fade-in and marks it open for onBackPressed.
	 */
	public void openOvertime(View view) {
		overtimeOpen = true;

		View container = findViewById(R.id.overtime_container);

		container.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(200);
		container.startAnimation(anim);
	}

	/**
	 * Counterpart of openOvertime, also called after a successful addOvertime. The container is
	 * hidden when the fade-out ends.
	 */
	private void closeOvertime() {
		overtimeOpen = false;

		final View container = findViewById(R.id.overtime_container);

		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				container.setVisibility(View.GONE);
			}
		});
		container.startAnimation(anim);
	}

	/**
	 * Replaces countDownTimer with a new one-second countdown of timeLeft milliseconds and starts
	 * it. This method only overwrites the field, so callers cancel any earlier timer first.
	 */
	public void setupTimer(long timeLeft) {
		countDownTimer = new CountDownTimer(timeLeft, 1000) {

			public void onTick(long millisUntilFinished) {
				// show millisUntilFinished in format MM:SS
				AutoResizeTextView mMissionTimeTextField = (AutoResizeTextView) findViewById(R.id.mission_timer);
				// millisUntilFinished is drawn as MM:SS in the same way as the paused display in
				// onResume.
				mMissionTimeTextField.setText(String.format("%02d",  (int) millisUntilFinished / 1000 / 60)
						+ ':'
						+ String.format("%02d",(int)  millisUntilFinished / 1000 % 60));
				mMissionTimeTextField.resizeText();
				// Records whether the break branch already rescheduled, so the overtime branch
				// does not call setNextAlarm a second time in the same tick.
				boolean alarmSet = false;
				// if the next break time is passed, add saved-up break time
				Mission m = ((GetShitDoneApp) getApplication()).getMission();
				// Crossing the last break threshold earns a fixed break of one twelfth of the
				// mission length, capped at five minutes. For example, a 36-minute mission earns 3
				// minutes and a 2-hour mission earns 5. Removing the entry makes the next
				// threshold the last one, which setNextAlarm then targets.
				if (m.breakTimes.size() > 0
						&& millisUntilFinished < m.getBreakTimes().get(
								m.getBreakTimes().size() - 1)) {
					m.breakTimes.remove(m.breakTimes.size() - 1);
					m.setSavedUpBreakTime(m.getSavedUpBreakTime()
							+ Math.min(5 * 60 * 1000, m.getMissionLength() / 12));
					((TextView) findViewById(R.id.mission_breakleft))
							.setText(String.format("%02d",m.getSavedUpBreakTime() / 1000
									/ 60)
									+ ':'
									+ String.format("%02d",m.getSavedUpBreakTime() / 1000 %
											60));
					Context context = getApplicationContext();
					CharSequence text = getString(R.string.mission_breakadded);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					updateBreakUI();
					((GetShitDoneApp) getApplication()).setMission(m);
					setNextAlarm();
					alarmSet = true;
				}

				// if overtime left 5 minutes before finish, show overtime
				// button
				if (m.isOvertimeEnabled()
						&& millisUntilFinished <= 5 * 60 * 1000) {
					// Clearing overtimeEnabled makes this branch run only once and stops
					// setNextAlarm from choosing an overtime alarm. showOvertime keeps the button
					// visible across onResume.
					m.setOvertimeEnabled(false);
					m.setShowOvertime(true);
					View container = findViewById(R.id.overtime_button_container);
					container.setVisibility(View.VISIBLE);

					Context context = getApplicationContext();
					CharSequence text = getString(R.string.mission_overtimeadded);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();

					if (!alarmSet)
						setNextAlarm();
				}
			}

			// The countdown reaching zero fails the mission. FailedActivity is started before
			// cancelMission finishes this screen.
			public void onFinish() {
				Intent newIntent = new Intent(getApplicationContext(),
						FailedActivity.class);
				startActivity(newIntent);
				MissionActivity.this.overridePendingTransition(
						R.anim.animation_enter, R.anim.animation_leave);
				
				cancelMission();
			}
		}.start();
	}
}
