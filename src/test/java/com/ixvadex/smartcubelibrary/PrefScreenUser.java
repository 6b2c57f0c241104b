/*
 * Helpers that drive preference screens and the ColorSelectorDialog as a user would: clicking
 * preferences, finding views by text or content description, and picking a palette colour. After
 * every tap the main looper is run, so dialogs and listeners have settled before the caller
 * asserts.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;

import de.devmil.common.ui.color.ColorSelectorDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Test helper: taps preferences and the colour dialog as a user does. */
class PrefScreenUser {

	static void idle() {
		// Runs everything queued on the main looper, such as dialog shows posted by a click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(PreferenceActivity activity, String key) {
		// Clicking through the screen goes the way a tap does, including the preference's own
		// dialog.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		idle();
	}

	static View find(View root, String text, int flags) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, flags);
		// Exactly one match is required; the failure message names the text that was searched.
		assertTrue(text, found.size() == 1);
		return found.get(0);
	}

	/** In the colour dialog just opened: taps the palette colour, then OK. Returns the colour it opened on. */
	static int pickColour(int colour) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The colour dialog must already be showing when this is called.
		assertTrue(dialog instanceof ColorSelectorDialog && dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// The "New" swatch's background holds the colour the dialog opened with, read before
		// anything is tapped.
		int opened = ((ColorDrawable) find(root, "New", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
				.getBackground()).getColor();
		// Palette swatches are described as "#AARRGGBB" in upper case, so Color.RED becomes
		// "#FFFF0000".
		find(root, String.format("#%08X", colour), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
		find(root, "OK", View.FIND_VIEWS_WITH_TEXT).performClick();
		idle();
		// OK must close the dialog.
		assertFalse(dialog.isShowing());
		return opened;
	}
}
