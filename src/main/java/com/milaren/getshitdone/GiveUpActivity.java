/*
 * Shows the give-up screen and deletes the saved mission as soon as the screen is created, so
 * HomeActivity cannot resume it. Start over goes to HomeActivity, and back moves the task to the
 * background.
 */
package com.milaren.getshitdone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class GiveUpActivity extends Activity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_up);
		
		//This hides the action bar on devices that have one
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			getActionBar().hide();
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    int screenWidth = displayMetrics.widthPixels;
	    int screenHeight = displayMetrics.heightPixels;
	    ImageMaker.getInstance().setImage(findViewById(R.id.main_layout), getResources(), R.drawable.bg5, screenWidth, screenHeight);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), R.drawable.bgtop, screenWidth, (int)Math.ceil(screenHeight/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), R.drawable.divider_bottomleft, screenWidth, (int)Math.ceil(screenHeight/5));
	    
	    // Only the file is removed here; HomeActivity then fails to open it and clears the
	    // in-memory mission in its catch block.
	    deleteFile("mission.dat");
	}
	
	public void startOver(View v) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves this screen in place and hides the app.
		this.moveTaskToBack(true);
	}
}
