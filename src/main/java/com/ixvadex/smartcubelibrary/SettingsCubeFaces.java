/*
 * Edits per-face settings for the six cube faces: text color, note text, and note, time and date
 * checkboxes. onCreate binds the preference store to the name from Constants, loads the XML,
 * registers this activity as change listener, wires every face through initFaceSettings, and may
 * jump straight to one face's sub-screen when a "faceno" extra is given. The listeners write to
 * the shared preferences themselves and commit synchronously. Within a face, checking note, time
 * or date unchecks the other two. Free builds get a buy-pro button, and onStart and onStop open
 * and close an analytics session.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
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

import de.devmil.common.ui.color.ColorSelectorDialog;

public class SettingsCubeFaces extends IxvadexSherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, AdListener  {

	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

	Menu menu;

	// menu
	private static final int MENU_SHARE = Menu.FIRST + 1;

	/**
	 * Adds only the share item, shown in the action bar when there is room, and keeps the menu in
	 * the field.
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
	 * Share hands the view R.id.linearLayoutInvisView and this activity to CommonLibrary.share;
	 * any other item id falls through to super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_SHARE:
			View entireView = findViewById(R.id.linearLayoutInvisView);
			CommonLibrary commonlibrary = new CommonLibrary();
			commonlibrary.share(SettingsCubeFaces.this, entireView);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settingsactivity_face_settings);

		// -1 means no face requested; it stays -1 when there is no intent, no extras, or no
		// "faceno" key.
		int faceNo = -1;

		Intent intent = getIntent();
		Bundle extrasValues = null;
		if (intent != null) {
			extrasValues = intent.getExtras();
		}
		if (extrasValues != null) {
			faceNo = extrasValues.getInt("faceno", -1);
		}

		// if it is free version show buypro dialog
		ImageButton imageButtonBuyPro = (ImageButton) findViewById(R.id.ImageButtonBuyPro);
		// Pro builds hide the button; otherwise a tap shows dialog id 48, which onCreateDialog
		// builds.
		if (Constants.isPro(this)) {

			imageButtonBuyPro.setVisibility(View.GONE);

		} else {
			imageButtonBuyPro.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SettingsCubeFaces.this.showDialog(48);
				}

			});

		}

		// The store name must be set before addPreferencesFromResource and getSharedPreferences,
		// so that XML defaults and every later read and write use the same named store.
		getPreferenceManager()
				.setSharedPreferencesName(
						Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		addPreferencesFromResource(R.xml.preferences_cubefaces);

		SharedPreferences sharedPreferences = getPreferenceManager()
				.getSharedPreferences();

		// Paired with the unregister call in onDestroy.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Must come after addPreferencesFromResource, because it looks up keys in the loaded
		// screen.
		initFaceSettings();

		// open the setup screen of the requested face directly
		if (faceNo >= 0) {

			// The extra is zero-based and the keys are one-based: faceno 0 opens
			// key_preference_select_face1. The cast requires that key to name a PreferenceScreen.
			PreferenceScreen prScGrSelectedFace = (PreferenceScreen) getPreferenceScreen()
					.findPreference("key_preference_select_face" + (faceNo + 1));

			setPreferenceScreen(prScGrSelectedFace);

		}

	}

	public void initLiteSettings() {

	}

	@Override
	protected void onStart() {

		FlurryAgent.setReportLocation(false);
		// The session opened here is closed in onStop.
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

		// Unregistered before super.onDestroy, so a destroyed activity gets no more callbacks.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	/**
	 * The body is empty; the listeners set up in initFaceSettings store their own values.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	/**
	 * For faces 1 through 6, looks up five preferences by suffixing i to fixed keys and attaches
	 * listeners to them. Every such key must exist in preferences_cubefaces, because a missing one
	 * gives null and the listener call on it would throw.
	 */
	public void initFaceSettings() {

		for (int i = 1; i < 7; i++) {
			PreferenceScreen prScGrTextColor = (PreferenceScreen) getPreferenceScreen()
					.findPreference("key_preference_text_color_face" + i);
			prScGrTextColor
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(
								Preference preference) {
							// A final copy, so the color listener below can read the clicked
							// preference's key.
							final Preference myfinalPreference = preference;

							ColorSelectorDialog.OnColorChangedListener mOnColorChangedListener = new ColorSelectorDialog.OnColorChangedListener() {

								// Stores the picked color as an int under the clicked key, e.g.
								// key_preference_text_color_face3, which the note editor later
								// reads.
								public void colorChanged(int color) {

									SharedPreferences settings = getPreferenceManager()
											.getSharedPreferences();

									SharedPreferences.Editor editor = settings
											.edit();
									editor.putInt(
											myfinalPreference.getKey(),
											color);

									editor.commit();

								}
							};

							// Get the current color of the preference
							SharedPreferences sharedPreferences = getPreferenceManager()
									.getSharedPreferences();
							// Black is used when no color is stored yet; the dialog opens on the
							// stored or default color.
							int defValue = Color.BLACK;
							int color = sharedPreferences.getInt(
									preference.getKey(), defValue);

							Dialog mDialog = new ColorSelectorDialog(
									SettingsCubeFaces.this,
									mOnColorChangedListener, color);
							mDialog.show();
							return true;
						}
					});

			// note, time and date exclude each other on a face
			final CheckBoxPreference checkBoxNote = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("key_preference_checkbox_note_face" + i);

			final CheckBoxPreference checkBoxTime = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("key_preference_time_face" + i);

			final CheckBoxPreference checkBoxDate = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("key_preference_date_face" + i);

			checkBoxNote
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(
								final Preference preference) {

							// When the click listener runs, isChecked already holds the toggled
							// value, so only a check, not an uncheck, clears time and date.
							if (checkBoxNote.isChecked()) {
								checkBoxTime.setChecked(false);
								checkBoxDate.setChecked(false);
							}

							SharedPreferences settings = getPreferenceManager()
									.getSharedPreferences();

							SharedPreferences.Editor editor = settings.edit();
							// Writes and commits the new state at once.
							editor.putBoolean(preference.getKey(),
									checkBoxNote.isChecked());

							editor.commit();

							return true;
						}
					});

			final EditTextPreference editTextPreferenceNote = (EditTextPreference) getPreferenceScreen()
					.findPreference("key_preference_notetext_face" + i);

			// Shows the stored note as summary. "Write a Note" is the default when nothing is
			// stored; blank text leaves the summary from the XML.
			String curString = getPreferenceManager().getSharedPreferences()
					.getString("key_preference_notetext_face" + i,
							"Write a Note");

			if (curString != null && curString.trim().length() > 0) {
				editTextPreferenceNote.setSummary(curString);

			}

			editTextPreferenceNote
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(
								final Preference preference) {

							// The face number comes from the last character of the key:
							// key_preference_notetext_face4 gives 4. If parsing fails it stays 1;
							// only single digits work, which faces 1 to 6 satisfy.
							String prefKey = preference.getKey();

							// the last character of the key is the face number
							int faceNum = 1;

							try {

								faceNum = Integer.parseInt(prefKey
										.substring(prefKey.length() - 1));
							} catch (Exception e) {

							}

							String curString = getPreferenceManager()
									.getSharedPreferences()
									.getString(
											"key_preference_notetext_face"
													+ faceNum, "Write a Note");

							if (curString != null
									&& curString.trim().length() > 0) {
								editTextPreferenceNote.setSummary(curString);

							}

							// Fills the edit box with the stored note before the dialog shows and
							// styles it like the face: text color default magenta, background
							// color default dark gray.
							editTextPreferenceNote.getEditText().setText(
									curString);

							int defValue = Color.MAGENTA;

							int color = getPreferenceManager()
									.getSharedPreferences().getInt(
											"key_preference_text_color_face"
													+ faceNum, defValue);

							editTextPreferenceNote.getEditText()
									.setTextColor(color);

							defValue = Color.DKGRAY;

							color = getPreferenceManager()
									.getSharedPreferences()
									.getInt(
											"key_preference_background_color_face"
													+ faceNum, defValue);

							editTextPreferenceNote.getEditText()
									.setBackgroundColor(color);

							return true;
						}
					});

			editTextPreferenceNote
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(
								final Preference preference, Object newValue) {

							// Non-blank text becomes the summary and is stored. Blank text is not
							// stored and unchecks the note checkbox, so the earlier note stays in
							// the store.
							String curString = newValue.toString();

							if (curString != null
									&& curString.trim().length() > 0) {
								editTextPreferenceNote.setSummary(curString);

								SharedPreferences settings = getPreferenceManager()
										.getSharedPreferences();

								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString(preference.getKey(),
										newValue.toString());

								editor.commit();

							} else {

								checkBoxNote.setChecked(false);
							}

							// the value is stored above, so the default update is skipped
							return false;
						}
					});

			checkBoxTime
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(
								final Preference preference) {

							// Same exclusivity as the note checkbox: checking time clears note and
							// date.
							if (checkBoxTime.isChecked()) {
								checkBoxNote.setChecked(false);
								checkBoxDate.setChecked(false);
							}
							SharedPreferences settings = getPreferenceManager()
									.getSharedPreferences();

							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(preference.getKey(),
									checkBoxTime.isChecked());

							editor.commit();

							return true;
						}
					});

			checkBoxDate
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(
								final Preference preference) {

							// Checking date clears note and time, then stores the date state.
							if (checkBoxDate.isChecked()) {
								checkBoxNote.setChecked(false);
								checkBoxTime.setChecked(false);
							}

							SharedPreferences settings = getPreferenceManager()
									.getSharedPreferences();

							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(preference.getKey(),
									checkBoxDate.isChecked());

							editor.commit();

							return true;
						}
					});

		}
	}

	/**
	 * Builds dialogs on demand: 45 is CommonLibrary's wait dialog, 48 its buy-pro dialog with
	 * argument 25, and any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {

		System.out.println("onCreateDialog= " + id);
		LayoutInflater factory = LayoutInflater.from(SettingsCubeFaces.this);
		CommonLibrary commonlibrary = new CommonLibrary();
		Dialog dialogToReturn = null;
		switch (id) {

		case 45:
			dialogToReturn = commonlibrary.getDIALOG_KEY_WAIT(SettingsCubeFaces.this);

			break;

		case 48:

			dialogToReturn = commonlibrary.getDIALOG_BUYPRO(SettingsCubeFaces.this,
					25);

			break;

		default:
			dialogToReturn = null;
		}

		return dialogToReturn;

	}

	/**
	 * Of the ad callbacks, only onReceiveAd does anything, writing a debug log line.
	 */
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

	@Override
	public void onReceiveAd(Ad arg0) {
		Log.d("OK", "Received ad");
		
	}

}
