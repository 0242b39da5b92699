/*
 * Runs the break screen. On creation it draws the scaled background images, replaces any
 * notification with an ongoing one that reopens this screen, and at difficulty 1 sets an alarm for
 * when the saved-up break budget runs out. Each resume starts a display timer: it counts down the
 * remaining budget at difficulty 1 and counts up total break time otherwise. Each pause saves the
 * mission to mission.dat and stops that timer. finishBreak records the break in the shared Mission
 * held by GetShitDoneApp, cancels the alarm and timers, and moves on to MissionActivity.
 */
package com.milaren.getshitdone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BreakActivity extends Activity {
	/**
	 * Set only at difficulty 1 in onResume; onPause and finishBreak cancel it, so a resume never
	 * leaves an older countdown running.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Count-up timer used at other difficulties; onResume makes a new one each time, so onPause
	 * must cancel it.
	 */
	private Timer timer;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_break);
		
		//This hides the action bar on devices that have one
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			getActionBar().hide();
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    int screenWidth = displayMetrics.widthPixels;
	    int screenHeight = displayMetrics.heightPixels;
	    ImageMaker.getInstance().setImage(findViewById(R.id.main_layout), getResources(), R.drawable.bg4, screenWidth, screenHeight);
	    // Divider strips are a fifth of the screen height, and the int division runs before
	    // Math.ceil, so a 1920-pixel height gives 384.
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), R.drawable.divider_topright, screenWidth, (int)Math.ceil(screenHeight/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), R.drawable.divider_bottomleft, screenWidth, (int)Math.ceil(screenHeight/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview3), getResources(), R.drawable.divider_topright, screenWidth, (int)Math.ceil(screenHeight/5));
	    
        NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any notification this app is showing, so only the break notification below
		// remains.
		mNotificationManager.cancelAll();
        
	    NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_stat_not_icon)
		        .setContentTitle(getString(R.string.break_notification_title))
		        .setContentText(getString(R.string.break_notification_subtitle))
		        .setOngoing(true);
	    
		Intent resultIntent = new Intent(this, BreakActivity.class);

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
	    // The id allows you to update the notification later on.
		mNotificationManager.cancelAll();

	    // Id 0 is the break notification; BreakAddedAlarmService posts its own with id 1, so the
	    // two do not replace each other.
	    mNotificationManager.notify(0, mBuilder.build());
		
		setAlarm();
	}
	
	/**
	 * At difficulty 1, schedules BreakOverAlarmReceiver for when the budget is spent. The time
	 * left is the saved-up time minus the time since the break began: 600000 ms saved with 240000
	 * ms gone fires in 360000 ms. Nothing is set when no time remains.
	 */
	private void setAlarm() {
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		if (m.getDifficulty() == 1) {
			long breakTimeLeft = m.getSavedUpBreakTime()-(new Date().getTime() - m.getBreakStartTime().getTime());
			if (breakTimeLeft > 0) {
				PendingIntent pi = PendingIntent.getBroadcast(this, 0,
				        new Intent(this, BreakOverAlarmReceiver.class), 0);
				
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Removes an alarm already set with an equal PendingIntent, so recreating the
				// screen keeps a single alarm.
				am.cancel(pi);
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+breakTimeLeft, pi);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		if (m.getDifficulty() == 1) {
			long breakTimeLeft = m.getSavedUpBreakTime()-(new Date().getTime() - m.getBreakStartTime().getTime());
			if (breakTimeLeft > 0) {
				// Ticks each second and shows minutes:seconds, so 125000 ms left reads 02:05;
				// onFinish switches to the time-up state.
				countDownTimer = new CountDownTimer(breakTimeLeft, 1000) {
				
				     public void onTick(long millis) {
				    	 AutoResizeTextView timerTextField = (AutoResizeTextView)findViewById(R.id.break_timer);
				    	 timerTextField.setText(
				    			 new StringBuilder()
				    			 .append(String.format("%02d", (int)millis / 60000)).append(':').append(String.format("%02d", (int)millis / 1000 % 60)).toString());
				    	timerTextField.resizeText();
				     }
				     public void onFinish() {
				         breakOver();
				     }
				}.start();
			} else {
				// The budget was already spent when the screen came back, so the time-up state is
				// shown at once.
				breakOver();
			}
		} else {
			TextView textField = (TextView)findViewById(R.id.break_intro);
			textField.setText(getString(R.string.break_intro_pussy));
			TextView buttonField = (TextView)findViewById(R.id.break_finish_break);
			buttonField.setText(getString(R.string.break_over_go_pussy));
			// Count-up path: shows the mission's earlier break time plus the current break's
			// elapsed time, refreshed every 1000 ms from the first run.
			timer = new Timer(false);
			timer.schedule(new TimerTask() {
				AutoResizeTextView timerTextField = (AutoResizeTextView)findViewById(R.id.break_timer);
				@Override
				public void run() {
					// The Timer runs on its own thread, so the text is changed on the UI thread.
					runOnUiThread(new Runnable() {
				        public void run() {
				        	Mission m = ((GetShitDoneApp)getApplication()).getMission();
				        	long millis = m.getTotalBreakTime()+(new Date().getTime() - m.getBreakStartTime().getTime());
				        	timerTextField.setText(
					    			 new StringBuilder()
					    			 .append(String.format("%02d", (int)millis / 60000)).append(':').append(String.format("%02d", (int)millis / 1000 % 60)).toString());
				        	timerTextField.resizeText();
				        }
				    });
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Shows the time-up label and button text and pins the timer at 00:00; only finishBreak
	 * changes the mission itself.
	 */
	private void breakOver() {
		TextView over = (TextView)findViewById(R.id.break_time_up);
		over.setVisibility(View.VISIBLE);
		TextView buttonField = (TextView)findViewById(R.id.break_finish_break);
		buttonField.setText(getString(R.string.break_over_go));
		AutoResizeTextView textField = (AutoResizeTextView)findViewById(R.id.break_timer);
		textField.setText("00:00");
		textField.resizeText();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//save mission
		try {
	        // Saves the whole Mission to the file that GetShitDoneApp.getMission and HomeActivity
	        // read back.
	        FileOutputStream fos = openFileOutput( "mission.dat", Context.MODE_PRIVATE);
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        os.writeObject(((GetShitDoneApp)getApplication()).getMission());
	        os.close();
		} catch (Exception e) { }
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Adds this break's length to the total. At difficulty 1 it also charges the break against the
	 * saved-up budget, floored at zero: 600000 ms saved and 700000 ms used leaves 0.
	 */
	public void finishBreak(View view) {
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		m.setTotalBreakTime(m.getTotalBreakTime()+(new Date().getTime() - m.getBreakStartTime().getTime()));
		if (m.getDifficulty() == 1) {
			long breakTimeLeft = Math.max(0, m.getSavedUpBreakTime()-(new Date().getTime() - m.getBreakStartTime().getTime()));
			m.setSavedUpBreakTime(breakTimeLeft);
		}
		m.setOnBreak(false);
		// If the mission is paused, its pause start is reset to the moment the break ends.
		if (m.isPaused())
			m.setPauseStartTime(new Date());
		((GetShitDoneApp)getApplication()).setMission(m);
		
		// Built the same way as in setAlarm, so cancel matches and removes the pending break-over
		// alarm.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0,
		        new Intent(this, BreakOverAlarmReceiver.class), 0);
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		if (timer != null) {
			timer.cancel();
		}
		
		Intent newIntent = new Intent(this, MissionActivity.class);
		startActivity(newIntent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the break the same way as the finish button.
		this.finishBreak(this.findViewById(R.id.break_finish_break));
	}
}
