/*
 * Checks the launcher entry and how home routes when it opens: it clears any notifications, starts
 * nothing until its button leads to set-up step one, and with a saved mission resumes the mission
 * or break screen, or deletes a stopped one.
 */
package com.milaren.getshitdone;

import static com.milaren.getshitdone.Screens.*;
import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	
	@Test
	public void launcherOpensHomeWhichClearsNotificationsAndStartsSetUp() {
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).notify(3, new android.app.Notification());
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		assertTrue(notifications().isEmpty());
		assertNull(started(home));
		
		click(home, home.getString(R.string.intro_boom));
		assertEquals(SetUpMission1Activity.class.getName(), started(home));
	}
	
	@Test
	public void savedMissionResumesOnItsScreenOrIsDeletedWhenStopped() throws Exception {
		Mission m = mission(60 * MINUTE, 1);
		save(m);
		// Dropping the app's copy forces home to read the mission back from the saved file.
		app().setMission(null);
		assertEquals(MissionActivity.class.getName(), started(open(HomeActivity.class)));
		assertEquals(m.getGoal(), app().getMission().getGoal());
		
		m.setOnBreak(true);
		save(m);
		assertEquals(BreakActivity.class.getName(), started(open(HomeActivity.class)));
		
		// A stopped mission in the file is not resumed: home starts nothing, holds no mission and
		// removes the file.
		m.setStopped();
		save(m);
		assertNull(started(open(HomeActivity.class)));
		assertNull(app().getMission());
		assertFalse(saved());
	}
}
