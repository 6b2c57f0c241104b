/*
 * Checks the cube edit screen's preference logic through PrefScreenUser's click and pickColour
 * helpers, reading back the "cube1settings" preferences or the next started intent after each
 * step. The picture-or-colour checkbox gates the colour entry, the colour dialog stores the chosen
 * colour, two entries open other settings screens, and the background entry starts an image picker
 * for result.
 */
package com.ixvadex.smartcubelibrary;

import static com.ixvadex.smartcubelibrary.PrefScreenUser.click;
import static com.ixvadex.smartcubelibrary.PrefScreenUser.pickColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The cube edit screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCubeEditTest {

	@Test
	public void backgroundColourCheckboxAndSubScreens() {
		SettingsCubeEdit activity = Robolectric.buildActivity(SettingsCubeEdit.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("cube1settings", 0);
		// The colour is seeded before the dialog opens, so pickColour later reports it as the
		// dialog's starting value.
		prefs.edit().putInt("key_preference_background_color", Color.BLUE).commit();
		Preference colour = activity.findPreference("key_preference_background_color");

		// a background picture is the default, so the colour entry is off until the box is unticked
		assertTrue(prefs.getBoolean("key_preference_parent_checkbox_picture_or_color", false));
		assertFalse(colour.isEnabled());
		// Unticking both flips the stored boolean and enables the colour entry, so the two must
		// stay in step.
		click(activity, "key_preference_parent_checkbox_picture_or_color");
		assertFalse(prefs.getBoolean("key_preference_parent_checkbox_picture_or_color", true));
		assertTrue(colour.isEnabled());

		click(activity, "key_preference_background_color");
		// pickColour returns the colour the dialog showed before red was chosen, which is the
		// seeded blue.
		assertEquals(Color.BLUE, pickColour(Color.RED));
		assertEquals(Color.RED, prefs.getInt("key_preference_background_color", 0));

		click(activity, "key_preference_cube_surfaces");
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivity consumes each intent, so the second check sees only the setup
		// screen's intent.
		assertEquals(SettingsCubeFaces.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		click(activity, "key_preference_cube_setup");
		assertEquals(SettingsCubeSetup.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		click(activity, "key_preference_select_background");
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// This is the same request code 7 that the background crop test expects for its pick.
		assertEquals(7, pick.requestCode);
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
	}
}
