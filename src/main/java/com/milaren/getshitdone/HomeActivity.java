/*
 * Serves as the entry screen: it draws the scaled images, clears this app's notifications and
 * looks for a mission saved in mission.dat. A readable mission that is not stopped becomes the
 * app's current mission, and the screen jumps to BreakActivity or MissionActivity depending on its
 * break flag. A stopped mission is cleared and its file deleted. Any failure to read, including a
 * missing file, clears the in-memory mission. The set-up button starts SetUpMission1Activity.
 */
package com.milaren.getshitdone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class HomeActivity extends Activity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		//This hides the action bar on devices that have one
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			getActionBar().hide();
		}
		
	    DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    int screenWidth = displayMetrics.widthPixels;
	    int screenHeight = displayMetrics.heightPixels;
	    ImageMaker.getInstance().setImage(findViewById(R.id.main_layout), getResources(), R.drawable.bg1, screenWidth, screenHeight);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), R.drawable.bgtop, screenWidth, (int)Math.ceil(screenHeight/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), R.drawable.divider_bottomright, screenWidth, (int)Math.ceil(screenHeight/5));
	    
	    
        NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any leftover break or alarm notification when the home screen opens.
		mNotificationManager.cancelAll();
	    
	    // The stream is closed even when reading or casting the saved mission throws.
	    try (FileInputStream fis = openFileInput( "mission.dat")) {
		    ObjectInputStream objectInput = new ObjectInputStream(fis);
		    Mission mission = (Mission) objectInput.readObject();
		    objectInput.close();
            if (mission != null) {
            	// The mission is stored in GetShitDoneApp before the jump, so the next screen's
            	// getMission returns it without reading the file.
            	if (!mission.isStopped()) {
            		((GetShitDoneApp)getApplication()).setMission(mission);
            		if (mission.getOnBreak()) {
            			Intent intent = new Intent(this, BreakActivity.class);
            			startActivity(intent);
            		} else {
            			Intent intent = new Intent(this, MissionActivity.class);
            			startActivity(intent);
            		}
            	} else {
            		((GetShitDoneApp)getApplication()).setMission(null);
            		// Deleting the file keeps a stopped mission from being found again on the next
            		// start.
            		deleteFile("mission.dat");
            	}
            }
		} catch (Exception e) {
			((GetShitDoneApp)getApplication()).setMission(null);
		}
	}
	
	public void setUpMission(View v) {
		Intent intent = new Intent(this, SetUpMission1Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	@Override
	public void onBackPressed() {
		// Back hides the app instead of closing the home screen.
		this.moveTaskToBack(true);
	}
}
