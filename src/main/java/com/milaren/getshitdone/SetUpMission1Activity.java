/*
 * Collects the first part of a new mission: a goal text and a duration given as a number plus a
 * time unit picked in a spinner. onCreate only prepares the screen; setUpMission2, run when the
 * user moves on, checks both inputs, turns the duration into milliseconds and writes goal and
 * length into the Mission held by the application object. That shared Mission is what the later
 * setup screens read and edit, so this screen creates it when none exists yet.
 */
package com.milaren.getshitdone;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class SetUpMission1Activity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_mission1);
		
		// Hide the action bar
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	// getActionBar exists only from Honeycomb on, hence the version check and the NewApi
	    	// suppression.
	    	ActionBar actionBar = getActionBar();
	    	actionBar.hide();
	    }
	    
	    // Set screen dimensions
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);

	    // Get height and width
	    int width = metrics.widthPixels;
	    int height = metrics.heightPixels;
	    
	    // Set Background image
	    ImageMaker.getInstance().setImage(findViewById(R.id.main_layout), getResources(), 
				R.drawable.bg2, width, height);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), 
				R.drawable.divider_topleft, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), 
				R.drawable.divider_bottomleft, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview3), getResources(), 
				R.drawable.divider_topright, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview4), getResources(), 
				R.drawable.divider_bottomleft, width, (int)Math.ceil(height/5));
	    
	    // Init spinners
	    ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.setup1_gender_spinner, R.layout.light_spinner);
	    Spinner s = (Spinner) findViewById(R.id.gender_spinner);
	    genderAdapter.setDropDownViewResource(R.layout.light_spinner_item);
	    s.setAdapter(genderAdapter);
	    
	    Spinner spinner = (Spinner) findViewById(R.id.timefactor_spinner);
	    ArrayAdapter<CharSequence> timefactorAdapter = ArrayAdapter.createFromResource(this,
	            R.array.setup1_timefactor_picker, R.layout.light_spinner);
	    timefactorAdapter.setDropDownViewResource(R.layout.light_spinner_item);
	    spinner.setAdapter(timefactorAdapter);
	    // Position 2 is the hours case in setUpMission2's switch, so an untouched spinner means
	    // hours.
	    spinner.setSelection(2);
	    
	    
	    // Listen to all clicks outside of keyboard
	    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
	    mainLayout.setOnClickListener(new OnClickListener() {
	        public void onClick(View view) {
		        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  // Hide keyboard on click outside of keyboard
	        }
	    });
	    
	}

	// Called when the user has finished entering goal, time and gender, and goes to the next screen
	public void setUpMission2(View view) {
		
		// The goal and number checks both run so their errors can show together; the length check
		// runs only if both passed.
		boolean valid = true;
		
		// Check for empty goal
		EditText goalInput = (EditText) findViewById(R.id.goal_input);
		// Clears an error left by an earlier tap, so it shows only while the goal is still empty.
		goalInput.setError(null);
		if (goalInput.length() == 0) {
			valid = false;
			goalInput.setError(getString(R.string.empty_mission_error));
		}
		
		// Check for empty or zero time number input
		EditText timeNumberInput = (EditText) findViewById(R.id.start_number);
		// An empty number field keeps this default of 1, so a blank field with hours selected
		// gives a one-hour mission.
		int timeNumber = 1;
		// Any run of zeros, such as "00", is caught here.
		if (timeNumberInput.getText().toString().matches("0+")) {		// Do not allow 0 as an input
			valid = false;
			timeNumberInput.setError(getString(R.string.zero_number_error));
		} else if (timeNumberInput.getText().toString().length() !=0) {
			// Text outside the int range, or not a number, makes parseInt throw
			// NumberFormatException, which is reported as a too-large number.
			try {
				timeNumber = Integer.parseInt(timeNumberInput.getText().toString());
			} catch (Exception e) {
				valid = false;
				timeNumberInput.setError(getString(R.string.large_number_error));
			}
		}
		
		// Set the total mission length and check for improper number
		long missionLength = 0;
		if (valid) {
			try {
				Spinner s = (Spinner) findViewById(R.id.timefactor_spinner);
				// An ArrayAdapter's item id is its position, so this is the spinner index: 0
				// seconds, 1 minutes, 2 hours, 3 days.
				int timeFactor = (int) s.getSelectedItemId();
				switch(timeFactor) {
					case 0:
						 missionLength = (long) timeNumber;
						 break;
					case 1:
						// The cast binds to timeNumber before the multiply, so each product is
						// computed in long and cannot overflow.
						missionLength = (long) timeNumber*60;
						break;
					case 2:
						missionLength = (long) timeNumber*3600;
						break;
					case 3:
						missionLength = (long) timeNumber*86400;
						break;
					default:
						missionLength = (long) timeNumber*3600;
				}
				// Seconds to milliseconds; e.g. 5 hours is 5 × 3600 × 1000 = 18,000,000 ms.
				missionLength *= 1000;
				// E.g. 9 days is 777,600,000 ms and is rejected, while 8 days (691,200,000)
				// passes.
				if (missionLength > 720000000) { // 200 hours in milliseconds
					valid = false;
					timeNumberInput.setError(getString(R.string.large_number_error));
				}
			} catch (Exception e) {
				valid = false;
				timeNumberInput.setError(getString(R.string.large_number_error));
			}
		}
		
		// If everything is valid, advance to SetUpMission2Activity
		if(valid) {
			// Coming back here via Back reuses the existing Mission, so subgoals and later choices
			// are kept and only goal and length change.
			Mission m = ((GetShitDoneApp)getApplication()).getMission();
			if (m == null)
				m = new Mission();
			m.setGoal(goalInput.getText().toString());
			m.setMissionLength(missionLength);
			((GetShitDoneApp)getApplication()).setMission(m);
			Intent intent = new Intent(this, SetUpMission2Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

		}
	}

}
