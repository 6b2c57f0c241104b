/*
 * Edits cube-wide settings in the same named preference store that the faces screen uses. onCreate
 * loads preferences_cubesetup, registers this activity as change listener, then attaches click
 * listeners to the face-numbers checkbox (in initFreeAndProSettings) and the multi-touch zoom
 * checkbox; each listener writes its boolean and commits. The share menu, buy-pro button, dialog
 * ids 45 and 48, analytics session and ad callbacks behave as on the faces screen.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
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
import com.robobunny.SeekBarPreference;

public class SettingsCubeSetup extends IxvadexSherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, AdListener  {

	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
	public static final String tempBitmapName = "rotatetemp.jpg";
	public int faceIdforBackgroundThemeTask;
	public Intent intentDataforBackgroundThemeTask;

	Menu menu;

	Uri currImageURI;
	int REQUEST_CODE_GetImageFromGallery_CROP = 100;

	// menu
	private static final int MENU_SHARE = Menu.FIRST + 1;

	/**
	 * Adds a single share item, shown in the action bar when room allows.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu = menu;
		MenuItem item;
		item = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE,
				getString(R.string.menu_settings_face));
		item.setIcon(R.drawable.ic_menu_share);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * Shares R.id.linearLayoutInvisView through CommonLibrary; other ids go to super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_SHARE:
			View entireView = findViewById(R.id.linearLayoutInvisView);
			CommonLibrary commonlibrary = new CommonLibrary();
			commonlibrary.share(SettingsCubeSetup.this, entireView);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.settingsactivity_cube_settings);

		Intent intent = getIntent();
		if (intent != null) {
			intent.getExtras();
		}

		// if it is free version show buypro dialog
		ImageButton imageButtonBuyPro = (ImageButton) findViewById(R.id.ImageButtonBuyPro);
		// Pro builds hide the buy-pro button; free builds open dialog 48 on tap.
		if (Constants.isPro(this)) {

			imageButtonBuyPro.setVisibility(View.GONE);

		} else {
			imageButtonBuyPro.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SettingsCubeSetup.this.showDialog(48);
				}

			});

		}

		// Must run before the XML is loaded and the store is read, so that all keys here go to the
		// named store.
		getPreferenceManager()
				.setSharedPreferencesName(
						Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		addPreferencesFromResource(R.xml.preferences_cubesetup);

		SharedPreferences sharedPreferences = getPreferenceManager()
				.getSharedPreferences();

		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Needs the preference hierarchy loaded above, since it finds keys in it.
		initFreeAndProSettings();

		Constants.isPro(this);

		final CheckBoxPreference prefMultiTouchZoom = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("key_preference_multitouch_zoom");
		// The listener runs after the toggle, so the box's current state is what gets stored and
		// committed.
		prefMultiTouchZoom
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						SharedPreferences settings = getPreferenceManager()
								.getSharedPreferences();

						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(preference.getKey(),
								prefMultiTouchZoom.isChecked());
						editor.commit();

						return true;
					}
				});

	}

	public void initLiteSettings() {

	}

	/**
	 * Attaches the commit-on-click listener to the face-numbers checkbox. The key must exist in
	 * preferences_cubesetup, or the listener call would throw on null.
	 */
	public void initFreeAndProSettings() {

		SeekBarPreference cubetransparentpref = (SeekBarPreference) getPreferenceScreen()
				.findPreference("key_preference_cube_transparent");


		final CheckBoxPreference prefFaceNumbers = (CheckBoxPreference) getPreferenceScreen()
		.findPreference("key_preference_face_numbers");
	
		// Stores the checkbox's already-toggled state under its own key.
		prefFaceNumbers
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						SharedPreferences settings = getPreferenceManager()
								.getSharedPreferences();

						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(preference.getKey(),
								prefFaceNumbers.isChecked());
						editor.commit();

						return true;
					}
				});
	
	}

	@Override
	protected void onStart() {

		FlurryAgent.setReportLocation(false);
		// Opens the analytics session before super.onStart; onStop ends it.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");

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

	protected void onDestroy() {

		// Undoes the registration made in onCreate.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	/**
	 * 45 gives the wait dialog, 48 the buy-pro dialog with argument 25, and other ids null.
	 */
	protected Dialog onCreateDialog(int id) {

		System.out.println("onCreateDialog= " + id);
		LayoutInflater factory = LayoutInflater.from(SettingsCubeSetup.this);
		CommonLibrary commonlibrary = new CommonLibrary();
		Dialog dialogToReturn = null;
		switch (id) {

		case 45:
			dialogToReturn = commonlibrary.getDIALOG_KEY_WAIT(SettingsCubeSetup.this);

			break;

		case 48:

			dialogToReturn = commonlibrary.getDIALOG_BUYPRO(SettingsCubeSetup.this,
					25);

			break;

		default:
			dialogToReturn = null;
		}

		return dialogToReturn;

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
	 * Logs each received ad at debug level; the other ad callbacks do nothing.
	 */
	@Override
	public void onReceiveAd(Ad arg0) {
		Log.d("OK", "Received ad");
		
	}

}
