/*
 * Shows the failed-mission screen: the scaled images, the mission's failure action when it has
 * one, and a donate button backed by in-app billing through IabHelper. Setup runs at creation and
 * hides the button if it fails. The button starts a purchase, and the purchase listener swaps the
 * button for a thanks message. Start over removes the saved mission and returns to HomeActivity,
 * while back only moves the task to the background.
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

public class FailedActivity extends Activity {
	/**
	 * Billing helper created in onCreate; initDonate and the purchase listener both use it.
	 */
	IabHelper mHelper;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_failed);
		
		//This hides the action bar on devices that have one
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			getActionBar().hide();
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);
	    int screenWidth = displayMetrics.widthPixels;
	    int screenHeight = displayMetrics.heightPixels;
	    ImageMaker.getInstance().setImage(findViewById(R.id.main_layout), getResources(), R.drawable.bg3, screenWidth, screenHeight);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), R.drawable.bgtop, screenWidth, (int)Math.ceil(screenHeight/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), R.drawable.divider_bottomleft, screenWidth, (int)Math.ceil(screenHeight/5));
	    
	    Mission m = ((GetShitDoneApp)getApplication()).getMission();
	    // A null or empty failure action hides the whole container, not just the text.
	    if (m.getFailureAction() != null && m.getFailureAction().length() > 0)
	    	((TextView)findViewById(R.id.fail_action_text)).setText(m.getFailureAction());
	    else
	    	findViewById(R.id.fail_action_container).setVisibility(View.GONE);
	    
	    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// The result arrives in the listener, and the donate button stays visible unless setup
		// reports a failure.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			   public void onIabSetupFinished(IabResult result) {
				   if (!result.isSuccess()) {
					   Log.d("billing", "Problem setting up In-app Billing: " + result);
					   findViewById(R.id.donate).setVisibility(View.GONE);
				   } else {
					   if (mHelper == null) {
						   findViewById(R.id.donate).setVisibility(View.GONE);
					   }
				   }
			   }
		});  
	}
	
	/**
	 * Buys the donate_fail item with request code 10001. If the helper throws
	 * IllegalStateException, flagEndAsync clears its in-progress state and the launch is tried
	 * once more.
	 */
	public void initDonate(View v) {
		String payload = "";
		try {
			mHelper.launchPurchaseFlow(this, "donate_fail", 10001,   
					mPurchaseFinishedListener, payload);
		} catch (IllegalStateException e) {
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(this, "donate_fail", 10001,   
					mPurchaseFinishedListener, payload);
		}
	}

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
    = new IabHelper.OnIabPurchaseFinishedListener() {
       public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
       {
          Log.d("billing", "Purchase finished: " + result);

       // if we were disposed of in the meantime, quit.
          if (mHelper == null) return;

       // A failed purchase leaves the donate button showing and the thanks hidden.
       if (result.isFailure()) {
          return;
       }

       findViewById(R.id.donate).setVisibility(View.GONE);
       findViewById(R.id.donate_thanks).setVisibility(View.VISIBLE);
       }
    };
	
	@Override
	public void onBackPressed() {
		 // Back leaves this screen in place and sends the app to the background.
		 this.moveTaskToBack(true);
	}
	
	public void startOver(View v) {
		// Deleting the file first means HomeActivity finds no mission to resume.
		deleteFile("mission.dat");
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
}
