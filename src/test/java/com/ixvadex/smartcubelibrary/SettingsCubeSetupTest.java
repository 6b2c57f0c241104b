package com.ixvadex.smartcubelibrary;

import static com.ixvadex.smartcubelibrary.PrefScreenUser.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixvadex.smartcube.SmartCube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cube setup screen, with the running wallpaper following it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCubeSetupTest {

	/** The seek bar in the row that the list shows for the preference with this key. */
	static SeekBar seekBarOf(SettingsCubeSetup activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == activity.findPreference(key)) {
				View row = adapter.getView(i, null, list);
				return (SeekBar) row.findViewWithTag("seekBarPrefBar");
			}
		}
		throw new AssertionError(key);
	}

	@Test
	public void seekBarsAndBoxesAreStoredAndTheCubeFollows() {
		CubeEngine engine = (CubeEngine) Robolectric.buildService(SmartCube.class).create().get().onCreateEngine();
		SmartCubeMainCode cube = engine.smartCubeMainCode;
		RunningCube.idle();
		SettingsCubeSetup activity = Robolectric.buildActivity(SettingsCubeSetup.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("cube1settings", 0);

		// the XML defaults are what the cube code expects: size 40 is a 200 px face
		assertEquals(40, prefs.getInt("key_preference_cube_size", -1));
		SeekBar size = seekBarOf(activity, "key_preference_cube_size");
		assertEquals(100, size.getMax());
		assertEquals(40, size.getProgress());

		size.setProgress(60);
		assertEquals(60, prefs.getInt("key_preference_cube_size", -1));
		assertEquals(80 + 3 * 60, SmartCubeMainCode.cubeFacePixel);

		// speed starts at 1, so the bar's left end is speed 1
		SeekBar speed = seekBarOf(activity, "key_preference_speed");
		speed.setProgress(0);
		assertEquals(1, prefs.getInt("key_preference_speed", -1));
		assertEquals(1, cube.rotationSpeed);

		click(activity, "key_preference_face_numbers");
		assertTrue(prefs.getBoolean("key_preference_face_numbers", false));
		assertTrue(cube.isFaceNumbersVisible);
		click(activity, "key_preference_multitouch_zoom");
		assertEquals(Boolean.FALSE, prefs.getAll().get("key_preference_multitouch_zoom"));
		assertEquals(false, cube.isMultiTouchZoomEnabled);
	}
}
