/*
 * Exercises the face settings screen for face 2, and the single-face mode chosen by the faceno
 * extra. writeNote opens the note entry's dialog, types into its field, confirms and drains the
 * looper. ticked reads a checkbox's shown state, while other checks read the stored preference.
 * The main test shows that the time, date and note boxes exclude one another, and that a blank
 * note unticks the note box.
 */
package com.ixvadex.smartcubelibrary;

import static com.ixvadex.smartcubelibrary.PrefScreenUser.click;
import static com.ixvadex.smartcubelibrary.PrefScreenUser.idle;
import static com.ixvadex.smartcubelibrary.PrefScreenUser.pickColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The face settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCubeFacesTest {

	/**
	 * The click must come first: the dialog has to be open before text is set and the positive
	 * button pressed, since an EditTextPreference saves its field only on that button.
	 */
	static void writeNote(SettingsCubeFaces activity, String text) {
		click(activity, "key_preference_notetext_face2");
		EditTextPreference note = (EditTextPreference) activity.findPreference("key_preference_notetext_face2");
		note.getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper lets listeners posted by the confirm run before the caller reads
		// preferences or summaries.
		idle();
	}

	static boolean ticked(SettingsCubeFaces activity, String key) {
		return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
	}

	@Test
	public void colourNoteAndExclusiveTextBoxes() {
		SettingsCubeFaces activity = Robolectric.buildActivity(SettingsCubeFaces.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("cube1settings", 0);

		click(activity, "key_preference_text_color_face2");
		// Black is the text colour the dialog starts from before yellow is chosen.
		assertEquals(Color.BLACK, pickColour(Color.YELLOW));
		assertEquals(Color.YELLOW, prefs.getInt("key_preference_text_color_face2", 0));

		click(activity, "key_preference_time_face2");
		// Ticking the note box after time leaves note ticked and time stored as false, so the note
		// box clears the time box.
		click(activity, "key_preference_checkbox_note_face2");
		assertTrue(ticked(activity, "key_preference_checkbox_note_face2"));
		assertFalse(prefs.getBoolean("key_preference_time_face2", true));

		writeNote(activity, "Buy milk");
		assertEquals("Buy milk", prefs.getString("key_preference_notetext_face2", null));
		assertEquals("Buy milk", activity.findPreference("key_preference_notetext_face2").getSummary().toString());

		// A note of only spaces unticks the note box but keeps the earlier "Buy milk" stored, so
		// blank text never replaces a saved note.
		writeNote(activity, "  ");
		assertFalse(prefs.getBoolean("key_preference_checkbox_note_face2", true));
		assertEquals("Buy milk", prefs.getString("key_preference_notetext_face2", null));

		click(activity, "key_preference_checkbox_note_face2");
		// Ticking date clears both note and time, and ticking time afterwards clears date.
		click(activity, "key_preference_date_face2");
		assertTrue(prefs.getBoolean("key_preference_date_face2", false));
		assertFalse(ticked(activity, "key_preference_checkbox_note_face2"));
		assertFalse(ticked(activity, "key_preference_time_face2"));
		click(activity, "key_preference_time_face2");
		assertFalse(prefs.getBoolean("key_preference_date_face2", true));
	}

	@Test
	public void openedWithFaceNumberShowsJustThatFace() {
		// faceno 2 selects the sub-screen keyed key_preference_select_face3, so the extra counts
		// one lower than the key's number.
		Intent intent = new Intent().putExtra("faceno", 2);
		SettingsCubeFaces activity = Robolectric.buildActivity(SettingsCubeFaces.class, intent).setup().get();

		assertEquals("key_preference_select_face3", activity.getPreferenceScreen().getKey());
		// Only that face's five rows are listed, and face 1's entries cannot be found at all.
		assertEquals(5, activity.getListView().getAdapter().getCount());
		assertEquals(null, activity.findPreference("key_preference_time_face1"));
	}
}
