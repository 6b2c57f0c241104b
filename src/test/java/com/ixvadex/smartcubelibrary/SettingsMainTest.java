/*
 * Checks each entry of the settings main screen and the storage rules around it. With storage
 * mounted, four entries each start their own screen, saving writes cube1.zip and shows a toast,
 * and resetting broadcasts "resetCube". With storage removed, the load and save entries are
 * disabled with a note. An unzipped cube folder found at startup is turned into a zip and removed.
 */
package com.ixvadex.smartcubelibrary;

import static com.ixvadex.smartcubelibrary.PrefScreenUser.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The settings main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainTest {

	/**
	 * The key doubles as the failure message, so a failing entry is named in the report.
	 */
	static void assertOpens(SettingsMain activity, String key, Class<?> screen) {
		click(activity, key);
		assertEquals(key, screen.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachEntryOpensItsScreenOrDoesItsAction() {
		// Storage state is set before the activity is built, because the second test shows that
		// the state seen at setup decides whether load and save are enabled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsMain activity = Robolectric.buildActivity(SettingsMain.class).setup().get();

		assertOpens(activity, "key_preference_cube_edit", SettingsCubeEdit.class);
		assertOpens(activity, "key_preference_other", SettingsOther.class);
		assertOpens(activity, "key_preference_theme_screen", GalleryGridPredefinedCubes.class);
		assertOpens(activity, "key_preference_my_cubes", GalleryGrid.class);

		// The file is expected at smartcube/cubes/cube1.zip under external storage.
		click(activity, "key_preference_save_cube");
		assertEquals("Cube Saved..", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "smartcube/cubes/cube1.zip").isFile());

		click(activity, "key_preference_reset_cube");
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast is taken because earlier steps may have sent their own.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Constants.INTENTFILTER_SETTINGS_CONTROL, last.getAction());
		assertEquals("resetCube", last.getStringExtra("preferenceskey"));
	}

	@Test
	public void withoutSdCardLoadAndSaveAreDisabled() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SettingsMain activity = Robolectric.buildActivity(SettingsMain.class).setup().get();

		// Both entries must be disabled and their summaries must end with "(No sd found)".
		for (String key : new String[] { "key_preference_my_cubes", "key_preference_save_cube" }) {
			Preference entry = activity.findPreference(key);
			assertFalse(key, entry.isEnabled());
			assertTrue(entry.getSummary().toString().endsWith("(No sd found)"));
		}
	}

	@Test
	public void oldCubeFoldersAreZipped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A folder holding a settings.json is the shape that startup zips into Ocean.zip beside
		// it.
		File folder = new File(Environment.getExternalStorageDirectory(), "smartcube/cubes/Ocean");
		folder.mkdirs();
		new File(folder, "settings.json").createNewFile();

		Robolectric.buildActivity(SettingsMain.class).setup();
		// The folder is zipped by queued work, so it has to run before the files are checked.
		RunningCube.idle();

		assertTrue(new File(folder.getParentFile(), "Ocean.zip").isFile());
		assertFalse(folder.exists());
	}
}
