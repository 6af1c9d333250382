/*
 * Checks that the about screen asks for a banner ad at setup and again on each later resume, by
 * counting log entries tagged AdView, one per loadAd call.
 */
package com.dalnobex.flashcall.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void requestsABannerAdOnEveryResume() {
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

		// A second entry shows that resuming alone asks for another ad.
		about.pause().resume();
		assertEquals(2, ShadowLog.getLogsForTag("AdView").size());
	}
}
