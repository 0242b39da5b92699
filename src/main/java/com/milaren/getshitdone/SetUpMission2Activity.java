/*
 * Lets the user build, reorder and delete an ordered list of subgoals for the mission begun on the
 * previous screen. The list is held twice: the subgoals field backs the ListView adapter, and the
 * Mission held by the application keeps its own list, so every add, swap and remove is applied to
 * both at the same index. onResume rebuilds the field and a fresh adapter from the Mission, which
 * is how entries reappear after Back. Row moves and deletions animate first and refresh the
 * adapter afterwards, with the list disabled meanwhile so a second tap cannot act on shifted
 * positions.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class SetUpMission2Activity extends Activity {
	
	/**
	 * Adapter-backed copy of the Mission's subgoals, replaced on each onResume and kept
	 * index-for-index equal to the Mission's list.
	 */
	private ArrayList<String> subgoals;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_mission2);
		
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
	    ImageMaker.getInstance().setImage(findViewById(R.id.setup2_main), getResources(), 
				R.drawable.bg6, width, height);
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview1), getResources(), 
	    		R.drawable.divider_bottomleft, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview2), getResources(), 
				R.drawable.divider_topright, width, (int)Math.ceil(height/5));
	    ImageMaker.getInstance().setImage(findViewById(R.id.imageview3), getResources(), 
				R.drawable.divider_bottomleft, width, (int)Math.ceil(height/5));
		
	    // Listen to all clicks outside of keyboard
	    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.setup2_main);
	    mainLayout.setOnClickListener(new OnClickListener() {
	        public void onClick(View view) {
		        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  // Hide keyboard on click outside of keyboard
	        }
	    });
		
		// Set action listener on enter input
		TextView inputField = (TextView) findViewById(R.id.setsubgoals_newsubgoal);
		// Returning true marks the editor action as handled, so enter adds the subgoal instead of
		// running the default action.
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	addSubgoal(v);
	        	return true;
	        }
	    });
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The Mission must already exist here, since the first setup screen stores one before
		// starting this screen.
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		
		// Restore old subgoals
    	subgoals = new ArrayList<String>();
		if (m.subgoals != null && m.subgoals.size() > 0) {  // restore list (in case of back)
		    // A copy is taken, so changes reach the Mission only through the paired updates in the
		    // handlers below.
		    subgoals = new ArrayList<String>(m.subgoals);
		}
	    
	    // Set up ListView
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		          R.layout.list_subgoal, R.id.label, subgoals);

		final ListView listView = (ListView) findViewById(R.id.subgoals_list);
		listView.setTextFilterEnabled(true);
		listView.setAdapter(adapter);
		// The empty view replaces the list whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.empty));
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation_back_enter, R.anim.animation_back_leave);
	}
	
	public void goalUp(View v) {
		// Up passes 1 because moving up swaps with the entry at index minus one.
		switchGoal(v, 1);
	}
	
	public void goalDown(View v) {
		switchGoal(v, -1);
	}
	
	// Moves a subgoal up or down in the list
	// 1 (up) or -1 (down)
	public void switchGoal(View v, int direction) {
		if (subgoals.size() > 1) {
			final ListView listView = (ListView) findViewById(R.id.subgoals_list);
			final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
			// Disabling the list does not block its row buttons, so taps are ignored here instead.
			if (!listView.isEnabled())
				return;

			// Get position of clicked arrow in ListView
			final LinearLayout row = (LinearLayout) v.getParent();
			// indexOfChild counts only rows on screen, so the first visible position is added;
			// e.g. the third visible row with first visible position 4 gives 4 + 2 = 6.
			int clickedPos = listView.getFirstVisiblePosition() + listView.indexOfChild(row);

			// Catches invalid positions, e.g. top up or bottom down
			if ((direction == 1 && clickedPos == 0) || (direction == -1 && clickedPos == (listView.getCount() - 1))) {
				return;
			}
			// The on-screen neighbour sits at child index minus direction; getChildAt returns null
			// when it is scrolled off, hence the null checks below.
			final LinearLayout otherRow = (LinearLayout) listView.getChildAt( listView.indexOfChild(row) - direction );

			// Switch subgoals in array lists
			Collections.swap(subgoals, clickedPos, clickedPos - direction);
			Mission m = ((GetShitDoneApp)getApplication()).getMission();
			Collections.swap(m.subgoals, clickedPos, clickedPos - direction);

			// Stays disabled until the animation ends, which is what the row-button check above
			// tests.
			listView.setEnabled(false);

			// Create and run animation
			TranslateAnimation upAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -row.getHeight());
			upAnimation.setDuration(200);
			TranslateAnimation downAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, row.getHeight());
			downAnimation.setDuration(200);

			if (direction == 1) {
				upAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only the tapped row's animation has a listener; both last 200 ms, so
						// this end covers the neighbour too. Clearing the animations puts the rows
						// back and notifyDataSetChanged redraws them with the swapped texts.
						listView.setEnabled(true);
						adapter.notifyDataSetChanged();
						row.clearAnimation();
						if (otherRow != null)
							otherRow.clearAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});

				row.startAnimation(upAnimation);
				if (otherRow != null)	
					otherRow.startAnimation(downAnimation);

			} else {
				// Same as the upward case with the two animations' roles exchanged.
				downAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						listView.setEnabled(true);
						adapter.notifyDataSetChanged();
						row.clearAnimation();
						if (otherRow != null)
							otherRow.clearAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});

				row.startAnimation(downAnimation);
				if (otherRow != null)
					otherRow.startAnimation(upAnimation);

			}

		}
	}
	
	// Adds a subgoal to the list
	// Called either on enter input or on clicking the add button
	public void addSubgoal(View v) {
		final ListView listView = (ListView) findViewById(R.id.subgoals_list);
		final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();

		// Get text from input box and add to the list
		EditText inputField = (EditText) findViewById(R.id.setsubgoals_newsubgoal);
		String text = inputField.getText().toString();
		
		// Check for non-empty goal
		if (text.trim().length() > 0) {
			subgoals.add(text);
			Mission m = ((GetShitDoneApp)getApplication()).getMission();
			// Appended to both lists so their indexes keep matching.
			m.subgoals.add(text);
			adapter.notifyDataSetChanged();
			
			// Clear input field
			inputField.setText("");
			inputField.requestFocus();
			
			// Scroll list to the bottom
			listView.setSelection(adapter.getCount()-1);
		} else {
			// Hide keyboard
	        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Pressing enter on a blank field therefore ends input instead of adding anything.
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	public void removeSubgoal(View v) {
		final ListView listView = (ListView) findViewById(R.id.subgoals_list);
		// A tap during the fade would remove by stale row positions, so it is ignored.
		if (!listView.isEnabled())
			return;
		// Disabled before the position is read so taps on other rows are ignored until the fade
		// ends.
		listView.setEnabled(false);
		
		final LinearLayout row = (LinearLayout) v.getParent();
		int clickedPos = listView.getFirstVisiblePosition() + listView.indexOfChild(row);
		final ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
		
		// Both lists drop the item now, but the adapter is told only when the animation ends, so
		// the fading row keeps its text until then.
		subgoals.remove(clickedPos);
		Mission m = ((GetShitDoneApp)getApplication()).getMission();
		m.subgoals.remove(clickedPos);
		
		Animation deleteAnimation = AnimationUtils.loadAnimation(this, R.anim.delete_subgoal);
		deleteAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				row.clearAnimation();
				listView.setEnabled(true);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				listView.setEnabled(false);
			}
			
		});
		// This duration replaces any set in the animation resource.
		deleteAnimation.setDuration(200);
		row.startAnimation(deleteAnimation);
		
	}
	
	// Called when the user clicks on the next button
	public void setUpMission3(View v) {
		// Nothing is saved here; each add, move and delete has already updated the Mission.
		Intent newIntent = new Intent(this, SetUpMission3Activity.class);
		startActivity(newIntent);
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

}
