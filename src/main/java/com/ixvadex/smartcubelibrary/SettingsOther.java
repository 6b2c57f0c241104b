/*
 * Shows the "other" settings screen: about, rate, help, other apps and bug report entries, plus a
 * buy-pro button that is hidden for pro users. About and help open managed dialogs with ids 41 and
 * 42 through showDialog and onCreateDialog. Buy-pro uses id 48. Like the main settings screen, it
 * is backed by the app's named preferences file and opens and closes an analytics session in
 * onStart and onStop. Its ad listener callbacks only log or do nothing.
 */
package com.ixvadex.smartcubelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

public class SettingsOther extends IxvadexSherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		AdListener {

	/** Menu items identifiers **/
	private static final int MENU_SHARE = Menu.FIRST + 1;
	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
	Menu menu;

	/**
	 * Adds one share action to the action bar when there is room and keeps the menu in the field.
	 * Returning true lets the menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		this.menu = menu;

		MenuItem item5 = menu.add(0, MENU_SHARE, 0,
				getString(R.string.menu_settings_face));
		item5.setIcon(R.drawable.ic_menu_share);
		item5.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * The share id hands the hidden layout view to the common library's share routine. Other ids
	 * go to the superclass, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SHARE:

			View view = findViewById(R.id.linearLayoutInvisView);
			CommonLibrary commonLibrary = new CommonLibrary();
			commonLibrary.share(this, view);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// initialize your activity here
		setContentView(R.layout.settingsactivity_other);

		int faceNo = -1;
		Intent intent = this.getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}

		// For pro users, GONE hides the button and frees its layout space. For everyone else, a
		// click opens buy-pro dialog 48.
		ImageButton imageButtonBuyPro = (ImageButton) findViewById(R.id.ImageButtonBuyPro);
		if (Constants.isPro(this)) {
			imageButtonBuyPro.setVisibility(View.GONE);
		} else {
			imageButtonBuyPro.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDialog(48);

				}
			});
		}

		// Must come before addPreferencesFromResource so the inflated entries use the app's named
		// preferences file.
		getPreferenceManager().setSharedPreferencesName(
				Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		addPreferencesFromResource(R.xml.preferences_other);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_select_about");
		// These listeners return true, marking each click as handled by the activity.
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// With showDialog, onCreateDialog builds dialog 41 once, and later clicks reuse
				// that instance.
				showDialog(41);

				return true;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_select_rate");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				CommonLibrary commonLibrary = new CommonLibrary();
				String appPackageName = getApplicationInfo().packageName;
				// The market link comes from the library's constant for this app, not from the
				// package name.
				commonLibrary.showAndroidMarket(SettingsOther.this,
						commonLibrary.getMarketUrlPlayMarket(CommonLibrary.APP_SMARTCUBE));

				return true;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_select_help");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				showDialog(42);

				return true;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_select_otherapplications");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				CommonLibrary commonLibrary = new CommonLibrary();
				// This dialog is built fresh on every click and shown directly, so it is not a
				// managed dialog.
				Dialog dialog_OTHERAPP = commonLibrary
						.getDIALOG_OTHERAPP(SettingsOther.this);
				dialog_OTHERAPP.show();

				return true;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_select_bugreport");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				CommonLibrary commonLibrary = new CommonLibrary();
				// Starts the common library's feedback flow with this activity as its context.
				commonLibrary.feedBackCommand(SettingsOther.this);
				return true;
			}
		});

		if (faceNo >= 0) {
			PreferenceScreen setupL2 = (PreferenceScreen) getPreferenceScreen()
					.findPreference("key_preference_select_face" + 0);
			setPreferenceScreen(setupL2);
		}

	}

	@Override
	protected void onStart() {

		// Location reporting is turned off before the session starts. onStop closes the session.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {

		// Unregistered before super.onDestroy, matching the registration in onCreate.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	/**
	 * Builds managed dialogs by id: 41 is the library's info dialog, 42 is an alert dialog
	 * wrapping the inflated help layout, 48 is the buy-pro dialog with argument 25, and 45 is the
	 * wait dialog. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.println("onCreateDialog= " + id);
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		View alertDialogView;
		CommonLibrary commonLibrary = new CommonLibrary();
		switch (id) {

		case 41: // info
			dialog = commonLibrary.getDIALOG_INFO(this);
			break;
		case 42: // help
			alertDialogView = factory.inflate(R.layout.help, null);

			dialog = new AlertDialog.Builder(SettingsOther.this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setView(alertDialogView)
					.setTitle(getString(R.string.menu_help))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								// The body is empty because an AlertDialog button closes the
								// dialog by itself.
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case 48: // buy pro
			dialog = commonLibrary.getDIALOG_BUYPRO(this, 25);
			break;
		case 45: // wait
			dialog = commonLibrary.getDIALOG_KEY_WAIT(this);
			break;
		}
		return dialog;
	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	/**
	 * Only logs. Nothing is displayed in response.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");

	}

}
