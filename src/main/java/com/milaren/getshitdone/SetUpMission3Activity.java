/*
 * Edits the mission's success and failure actions in two text fields. onResume copies any stored
 * values from the application's Mission into the fields, and both Back and the next-screen handler
 * copy the fields into that Mission before leaving, so the text survives moving back and forth
 * between setup screens.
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
import android.view.WindowManager;
import android.widget.EditText;

public class SetUpMission3Activity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_mission3);
		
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
				R.drawable.bg5, width, height);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), 
				R.drawable.divider_bottomright, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), 
				R.drawable.divider_topleft, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview3), getResources(), 
				R.drawable.divider_bottomright, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview4), getResources(), 
				R.drawable.divider_topright, width, (int)Math.ceil(height/5));
	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		// Null means nothing was saved yet, so the field keeps the layout's initial text.
		if (m.getSuccessAction() != null) {
			EditText et = (EditText) findViewById(R.id.success_input);
			et.setText(m.getSuccessAction());
			// Puts the cursor after the restored text.
			et.setSelection(et.getText().length());
		}
		if (m.getFailureAction() != null) {
			EditText et = (EditText) findViewById(R.id.failure_input);
			et.setText(m.getFailureAction());
			et.setSelection(et.getText().length());
		}
		
	}
	
	@Override
	public void onBackPressed() {
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		// Saved before super.onBackPressed finishes the activity, so a later visit reads this text
		// back in onResume.
		m.setFailureAction(((EditText)findViewById(R.id.failure_input)).getText().toString());
		m.setSuccessAction(((EditText)findViewById(R.id.success_input)).getText().toString());
		((GetShitDoneApp)getApplication()).setMission(m);
		
		super.onBackPressed();
		// Set after super.onBackPressed so the back transition is used when this screen closes.
		overridePendingTransition(R.anim.animation_back_enter, R.anim.animation_back_leave);
	}
	
	// Called when the user presses the next button
	public void setUpMission4(View view) {
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		// Same saving as on Back; the next screen gets the Mission through the application, not
		// the intent.
		m.setFailureAction(((EditText)findViewById(R.id.failure_input)).getText().toString());
		m.setSuccessAction(((EditText)findViewById(R.id.success_input)).getText().toString());
		((GetShitDoneApp)getApplication()).setMission(m);
		
		Intent newIntent = new Intent(this, SetUpMission4Activity.class);
		startActivity(newIntent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

}
