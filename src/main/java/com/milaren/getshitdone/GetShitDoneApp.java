/*
 * Holds the current Mission for all screens. The first getMission call loads it from mission.dat
 * when none has been set.
 */
package com.milaren.getshitdone;

import android.app.Application;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class GetShitDoneApp extends Application {
	public boolean debug = BuildConfig.DEBUG;
	public Mission mission;
	
	public GetShitDoneApp() {
        super();
	}
	
	public void setMission(Mission m) {
		mission = m;
	}
	
	public Mission getMission() {
		// If the file is missing or unreadable, the exception is printed and null is returned, and
		// the next call tries the file again.
		if (mission == null) {
			// The stream is closed even when a corrupt file makes readObject throw.
			try (FileInputStream fis = openFileInput( "mission.dat")) {
			    ObjectInputStream objectInput = new ObjectInputStream(fis);
			    Mission m = (Mission) objectInput.readObject();
			    objectInput.close();
	            if (m != null)
	            	mission = m;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mission;
	}
}
