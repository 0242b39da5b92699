/*
 * Shows the screen reached when a mission succeeds. It scales background images to the display,
 * shows the mission's success action text or hides that section, and sets up in-app billing for an
 * optional donation. onCreate creates the shared billing helper and starts its setup. initDonate
 * starts a purchase through that helper, and the purchase listener swaps the donate button for a
 * thanks view. onDestroy disposes and nulls the helper, and the listener checks for that null.
 */
package com.milaren.getshitdone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.milaren.getshitdone.util.IabHelper;
import com.milaren.getshitdone.util.IabResult;
import com.milaren.getshitdone.util.Purchase;

public class SuccessActivity extends Activity {
	
	/**
	 * Shared by setup, the purchase launch and the purchase listener; it is null after onDestroy.
	 */
	IabHelper mHelper;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		
		// getActionBar is called only on Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	getActionBar().hide();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	  WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	  wm.getDefaultDisplay().getMetrics(displaymetrics);
	  int screen_width = displaymetrics.widthPixels;
	  int screen_height = displaymetrics.heightPixels;
		
		ImageMaker.getInstance().setImage( findViewById(R.id.main_layout), this.getResources(), R.drawable.bg6, screen_width, screen_height );
		// Width is the full screen and height is a fifth of it by integer division, so 1920 pixels
		// high gives 384.
		ImageMaker.getInstance().setImage( findViewById(R.id.imageview1), this.getResources(), R.drawable.bgtop, screen_width, (int) Math.ceil(screen_height/5) );
		ImageMaker.getInstance().setImage( findViewById(R.id.imageview2), this.getResources(), R.drawable.divider_bottomleft, screen_width, (int) Math.ceil(screen_height/5) );
		
		Mission m = ((GetShitDoneApp) getApplication()).getMission();
		
		// A null or empty success action hides the whole container rather than showing a blank
		// label.
		if (m.getSuccessAction()!=null && m.getSuccessAction().length()>0)
			((TextView) findViewById(R.id.success_action_text)).setText(m.getSuccessAction());
		else findViewById(R.id.success_action_container).setVisibility(View.GONE);
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	    mHelper = new IabHelper(this, base64EncodedPublicKey);

	    mHelper.startSetup(new 
	       IabHelper.OnIabSetupFinishedListener() {
	    @Override
	    public void onIabSetupFinished(IabResult result) {

	       // Failed setup, or a helper already cleared by onDestroy, hides the donate button so no
	       // purchase can be started.
	       if (!result.isSuccess()) {
	          Log.d("billing", "Problem setting up In-app Billing: " + result);
	          findViewById(R.id.donate).setVisibility(View.GONE);
	       } else if (mHelper == null) {
	          findViewById(R.id.donate).setVisibility(View.GONE);
	       }
	    }
	});
	}
	
	/**
	 * The clicked view is passed in but not used.
	 */
	public void initDonate(View v){
		String payload = "";

		try {
		   mHelper.launchPurchaseFlow(this, "donate_success", 10001, 
		   mPurchaseFinishedListener, payload);
		} catch (IllegalStateException e) {
			mHelper.flagEndAsync();
		   mHelper.launchPurchaseFlow(this, "donate_success", 10001, 
					   mPurchaseFinishedListener, payload);
		} 
		
	}
	
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	   = new IabHelper.OnIabPurchaseFinishedListener() {
	@Override
	public void onIabPurchaseFinished(IabResult result, 
	      Purchase purchase) 
	{
		// Returns without touching the views once onDestroy has cleared the helper.
		if (mHelper == null) return;

	   if (!result.isFailure()) {
		   ((TextView) findViewById(R.id.success_intro_text)).setText(getString(R.string.success_caption_donate));
		   findViewById(R.id.donate).setVisibility(View.GONE);
		   findViewById(R.id.donate_thanks).setVisibility(View.VISIBLE);
	    }
	}};


	@Override
	public void onBackPressed()	{
		// Sends the whole task to the background instead of finishing this activity.
		moveTaskToBack(true);
	}
	
	public void startOver(View v){
		// Deletes the saved mission file before opening the home screen.
		deleteFile("mission.dat");
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	  
	   if (mHelper != null) mHelper.dispose();
	   mHelper = null;
	}
	

}
