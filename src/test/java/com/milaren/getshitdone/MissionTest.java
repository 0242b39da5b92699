/*
 * Checks break scheduling on Mission alone, without Android: normal difficulty gets breaks by
 * length, easy and hard get none.
 */
package com.milaren.getshitdone;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MissionTest {
	static final long MINUTE = 60 * 1000;
	
	static Mission mission(long length, int difficulty) {
		Mission m = new Mission();
		m.setMissionLength(length);
		m.setDifficulty(difficulty);
		m.initMission();
		return m;
	}
	
	@Test
	public void breaksAreScheduledByLengthOnNormalDifficultyAlone() {
		// A 15 minute mission gets no break, and a 40 minute one gets one at its halfway point, 20
		// minutes.
		assertEquals(Collections.emptyList(), mission(15 * MINUTE, 1).getBreakTimes());
		assertEquals(Arrays.asList(20 * MINUTE), mission(40 * MINUTE, 1).getBreakTimes());
		assertEquals(Collections.emptyList(), mission(120 * MINUTE, 0).getBreakTimes());
		assertEquals(Collections.emptyList(), mission(120 * MINUTE, 2).getBreakTimes());
	}
}
