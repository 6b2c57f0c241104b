/*
 * Walks every entry of the other-settings screen and SettingsMain's Share menu item. Each entry
 * shows an alert, starts a market or mail intent, or does both in turn. The helpers drain the main
 * looper after each click or button press so dialogs and intents posted from handlers are visible.
 * latestAlert also fails the test unless the newest dialog is showing. nextStarted consumes
 * started intents one at a time, so checks must follow the order in which they were started.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The SettingsOther entries and SettingsMain's Share menu item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOtherTest {

	/**
	 * This click drains the looper itself, unlike performClick alone.
	 */
	private static void click(SettingsOther activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast assumes the newest dialog is an AlertDialog, and the assertion fails if that dialog
	 * is no longer showing.
	 */
	private static AlertDialog latestAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (AlertDialog) dialog;
	}

	/**
	 * The button's handler may start an activity, so the looper is drained before the caller asks
	 * for the next started intent.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call removes the intent it returns, so one call matches one started activity.
	 */
	private static Intent nextStarted(SettingsOther activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachEntryShowsItsDialogOrSendsItsIntent() {
		SettingsOther activity = Robolectric.buildActivity(SettingsOther.class).setup().get();

		click(activity, "key_preference_select_about");
		AlertDialog about = latestAlert();
		assertEquals("About", shadowOf(about).getTitle().toString());
		// The about message must start with the app name, a line break and "Version ".
		assertTrue(shadowOf(about).getMessage().toString().startsWith(
				activity.getString(R.string.app_name) + "\nVersion "));
		press(about, DialogInterface.BUTTON_POSITIVE);

		click(activity, "key_preference_select_help");
		assertEquals(activity.getString(R.string.menu_help),
				shadowOf(latestAlert()).getTitle().toString());
		// latestAlert is called again here, and it returns the same help dialog that was just
		// checked.
		press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

		// Rate starts a market view at once, without a dialog.
		click(activity, "key_preference_select_rate");
		Intent rate = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.ixvadex.smartcube", rate.getDataString());

		click(activity, "key_preference_select_otherapplications");
		AlertDialog other = latestAlert();
		assertEquals("Other applications", shadowOf(other).getTitle().toString());
		// Only confirming the other-applications dialog starts the market search for the
		// publisher.
		press(other, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:ixvadex", nextStarted(activity).getDataString());

		click(activity, "key_preference_select_bugreport");
		// The bug report wraps a mailto SENDTO intent in a chooser, with the app name in its
		// subject.
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)
				.contains(activity.getString(R.string.app_name)));

		// Free build: the buy-pro button shows the offer; buy opens the pro app's page.
		activity.findViewById(R.id.ImageButtonBuyPro).performClick();
		// The offer dialog must show the buy_pro_message text, and confirming it opens the pro
		// package's market page.
		AlertDialog buyPro = latestAlert();
		assertEquals(activity.getString(R.string.buy_pro_message),
				shadowOf(buyPro).getMessage().toString());
		press(buyPro, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ixvadex.smartcubepro",
				nextStarted(activity).getDataString());
	}

	@Test
	public void shareMenuOfSettingsSendsNameAndStoreLink() {
		// Storage is mounted because SettingsMain reads the storage state when it is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsMain activity = Robolectric.buildActivity(SettingsMain.class).setup().get();

		// Menu.FIRST + 1 is the menu item id this test clicks for Share.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share chooser wraps an ACTION_SEND intent with the app name as subject and a Play
		// Store link in its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.app_name),
				send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"https://play.google.com/store/apps/details?id=com.ixvadex.smartcube"));
	}
}
