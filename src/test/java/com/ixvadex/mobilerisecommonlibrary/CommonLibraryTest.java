/*
 * Tests two CommonLibrary helpers under Robolectric. The first opens a store link when no activity
 * can handle it. The second, firstRun, keeps a launch count and the first launch time in the app's
 * shared preferences.
 */
package com.ixvadex.mobilerisecommonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.ixvadex.smartcubelibrary.Constants;
import com.ixvadex.smartcubelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

	@Test
	public void storeLinkWithNoAppToOpenItShowsToast() {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checking on, startActivity throws when no registered activity resolves the
		// intent, so the market Uri cannot be opened.
		shadowOf(app).checkActivities(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		new CommonLibrary().showAndroidMarket(activity, "market://details?id=com.ixvadex.smartcube");

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.toast_no_market), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunCountsLaunchesAndKeepsFirstDate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Constants.getSHARED_PREFS_NAME(app), 0);
		// The static flag survives between tests, so it is reset first to make this run look like
		// the first one.
		CommonLibrary.isCreatedBefore = false;

		new CommonLibrary().firstRun(app);
		assertTrue(CommonLibrary.isCreatedBefore);
		assertEquals(1, prefs.getLong("launch_count", 0));
		long firstDate = prefs.getLong("date_first_launch", 0);
		assertTrue(firstDate > 0);

		// A short pause gives a later timestamp, so a second run that overwrote the first launch
		// date would fail the last assertion.
		Thread.sleep(5);
		new CommonLibrary().firstRun(app);
		assertEquals(2, prefs.getLong("launch_count", 0));
		assertEquals(firstDate, prefs.getLong("date_first_launch", 0));
	}
}
