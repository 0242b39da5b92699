/*
 * Sets the mission's difficulty and the overtime and pause options, then starts the mission.
 * onResume shows the Mission's stored values, Back saves the controls into that Mission, and
 * startMission saves them the same way, calls initMission and opens the mission screen. The three
 * difficulty radio buttons are kept exclusive by hand: each radio click handler unchecks all three
 * and checks one, and label taps reach their control as the first child of the label's row.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SetUpMission4Activity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_mission4);
		
		// Hide the action bar
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
				R.drawable.bg4, width, height);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), 
				R.drawable.divider_bottomleft, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), 
				R.drawable.divider_topright, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview3), getResources(), 
				R.drawable.divider_bottomright, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview4), getResources(), 
				R.drawable.divider_topright, width, (int)Math.ceil(height/5));
	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		((RadioButton)findViewById(R.id.radio_difficulty_easy)).setChecked(false);
		((RadioButton)findViewById(R.id.radio_difficulty_normal)).setChecked(false);
		((RadioButton)findViewById(R.id.radio_difficulty_hard)).setChecked(false);
		// Difficulty 0, 1 and 2 map to easy, normal and hard; any other value leaves all three
		// unchecked.
		if (m.getDifficulty() == 0)
			((RadioButton)findViewById(R.id.radio_difficulty_easy)).setChecked(true);
		else if (m.getDifficulty() == 1)
			((RadioButton)findViewById(R.id.radio_difficulty_normal)).setChecked(true);
		else if (m.getDifficulty() == 2)
			((RadioButton)findViewById(R.id.radio_difficulty_hard)).setChecked(true);
		
		// The checkboxes are only switched on here, so a false value leaves the box as it already
		// is.
		if (m.isOvertimeEnabled())
			((CheckBox)findViewById(R.id.checkbox_overtime)).setChecked(true);
		
		if (m.isPauseEnabled())
			((CheckBox)findViewById(R.id.checkbox_pause)).setChecked(true);
		
	}
	
	@Override
	public void onBackPressed() {
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		// 0 = easy, 1 = normal, 2 = hard
		int difficultyChoice = 1;
		// Falls back to normal (1) when no button is checked.
		if (((RadioButton)findViewById(R.id.radio_difficulty_easy)).isChecked())
			difficultyChoice = 0;
		else if (((RadioButton)findViewById(R.id.radio_difficulty_normal)).isChecked())
			difficultyChoice = 1;
		else if (((RadioButton)findViewById(R.id.radio_difficulty_hard)).isChecked())
			difficultyChoice = 2;
		
		m.setDifficulty(difficultyChoice);
		
		m.setOvertimeEnabled(((CheckBox)findViewById(R.id.checkbox_overtime)).isChecked());
		
		m.setPauseEnabled(((CheckBox)findViewById(R.id.checkbox_pause)).isChecked());
		
		// Values are stored before the activity finishes, so a return to this screen restores them
		// in onResume.
		super.onBackPressed();
		overridePendingTransition(R.anim.animation_back_enter, R.anim.animation_back_leave);
	}
	
	// Called when user chooses to start the mission
	public void startMission(View view) {
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		// 0 = easy, 1 = normal, 2 = hard
		int difficultyChoice = 1;
		// Same reading as in onBackPressed, defaulting to 1 when nothing is checked.
		if (((RadioButton)findViewById(R.id.radio_difficulty_easy)).isChecked())
			difficultyChoice = 0;
		else if (((RadioButton)findViewById(R.id.radio_difficulty_normal)).isChecked())
			difficultyChoice = 1;
		else if (((RadioButton)findViewById(R.id.radio_difficulty_hard)).isChecked())
			difficultyChoice = 2;
		
		m.setDifficulty(difficultyChoice);
		
		m.setOvertimeEnabled(((CheckBox)findViewById(R.id.checkbox_overtime)).isChecked());
		
		m.setPauseEnabled(((CheckBox)findViewById(R.id.checkbox_pause)).isChecked());
		
		// Called only once goal, length, subgoals, actions, difficulty and options are all in the
		// Mission.
		m.initMission();
		
		((GetShitDoneApp)getApplication()).setMission(m);
		
		// MissionActivity gets the Mission through the application object, not through intent
		// extras.
		Intent newIntent = new Intent(this, MissionActivity.class);
		startActivity(newIntent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	public void onRadioButtonClicked(View v) {
		RadioButton r = (RadioButton) v;
		
		((RadioButton)findViewById(R.id.radio_difficulty_easy)).setChecked(false);
		((RadioButton)findViewById(R.id.radio_difficulty_normal)).setChecked(false);
		((RadioButton)findViewById(R.id.radio_difficulty_hard)).setChecked(false);
		
		// Unchecking all three and then checking the tapped one leaves exactly one difficulty
		// selected.
		r.setChecked(true);
	}
	
	public void onRadioButtonLabelClicked(View v) {
		ViewGroup row = (ViewGroup) v.getParent();
	    // The label's row must hold the RadioButton as its first child, or this cast throws
	    // ClassCastException.
	    RadioButton r = (RadioButton) row.getChildAt(0);
	    
	    ((RadioButton)findViewById(R.id.radio_difficulty_easy)).setChecked(false);
		((RadioButton)findViewById(R.id.radio_difficulty_normal)).setChecked(false);
		((RadioButton)findViewById(R.id.radio_difficulty_hard)).setChecked(false);
	    
	    r.setChecked(true);
	}
	
	public void onCheckboxLabelClicked(View v) {
		ViewGroup row = (ViewGroup) v.getParent();
	    // The label's row must hold the CheckBox as its first child; tapping the label flips its
	    // state.
	    CheckBox r = (CheckBox) row.getChildAt(0);
	    
	    if (r.isChecked())
	    	r.setChecked(false);
	    else
	    	r.setChecked(true);
	}

}
