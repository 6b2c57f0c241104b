/*
 * Shows the main settings screen and sends clicks on its entries to other settings activities, to
 * the cube galleries, to saving a cube, and to a reset broadcast for the live wallpaper. In
 * onCreate the "faceno" extra can open one face's sub-screen directly. onCreate also starts
 * loading an interstitial ad, which is shown as soon as it arrives if the app is visible. When the
 * saved-cubes folder on external storage holds subfolders, ZipAsyncTask zips each one into a .zip
 * and deletes it in the background, with wait dialog 45 showing. Analytics sessions open in
 * onStart and close in onStop.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

import java.io.File;

public class SettingsMain extends IxvadexSherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		AdListener {
	public static final String tempBitmapName = "rotatetemp.jpg";
	Uri currImageURI;
	public int faceIdforBackgroundThemeTask;
	public Intent intentDataforBackgroundThemeTask;

	/** Menu items identifiers **/
	private static final int MENU_SHARE = Menu.FIRST + 1;
	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
	Menu menu;
	private InterstitialAd interstitial;
	int REQUEST_CODE_GetImageFromGallery_CROP = 100;

	/**
	 * Adds one share action, titled with the menu_settings_face string, to the action bar when
	 * there is room. Keeps the menu in the field. Returning true lets the menu be displayed.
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
	 * The share id passes the layout's hidden view to the common library's share routine. Any
	 * other id goes to the superclass, and its result is returned.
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
		setContentView(R.layout.settingsactivity_main);

		// -1 means no face was requested. It stays -1 when the intent, its extras or the "faceno"
		// key is missing.
		int faceNo = -1;
		Intent intent = this.getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			faceNo = bundle.getInt("faceno", -1);
		}

		// Must come before addPreferencesFromResource so that the inflated preferences read and
		// write the app's named preferences file and not the default one.
		getPreferenceManager().setSharedPreferencesName(
				Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		addPreferencesFromResource(R.xml.preferences_main);
		// Paired with the unregister call in onDestroy. The listener method itself is empty.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Both helpers look up keys in the screen inflated just above, so they must run after
		// addPreferencesFromResource.
		manageCubeSettings();
		initFreeAndProSettings();

		// Each of these listeners starts an activity and returns false, so the preference's own
		// default click handling still runs afterwards.
		PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_cube_edit");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent cubeEditIntent = new Intent(
						getApplicationContext(), SettingsCubeEdit.class);
				startActivity(cubeEditIntent);

				return false;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_other");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent otherIntent = new Intent(
						getApplicationContext(), SettingsOther.class);
				startActivity(otherIntent);

				return false;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_theme_screen");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent galleryGridIntent = new Intent(
						getApplicationContext(),
						GalleryGridPredefinedCubes.class);
				startActivity(galleryGridIntent);

				return false;
			}
		});

		// faceNo counts from zero but the face screen keys count from one: faceno 0 opens
		// "key_preference_select_face1", and faceno 5 opens "key_preference_select_face6".
		if (faceNo >= 0) {
			PreferenceScreen setupL2 = (PreferenceScreen) getPreferenceScreen()
					.findPreference(
							"key_preference_select_face"
									+ (faceNo + 1));
			setPreferenceScreen(setupL2);
		}

		initInterstitialAd();

		// The listing here only decides whether to start the zip task. An exception during the
		// check is printed and ignored, so the screen still opens.
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File[] filePaths = null;
			filePaths = HelperFile.listFoldersOnGivenFolder(sdCard
					.getAbsolutePath()
					+ "/"
					+ Constants.SmartCubeSDCardFolderName
					+ "/"
					+ Constants.SmartCubeSavedCubesSDCardFolderName + "/");

			if (filePaths != null && filePaths.length > 0) {
				// The argument 0 is never read by doInBackground.
				new ZipAsyncTask().execute(0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on ZipAsyncTask's worker thread. Each subfolder of the saved-cubes folder is zipped
	 * into smartcube/cubes under the storage root, named after the folder; a folder MyCube becomes
	 * <root>/smartcube/cubes/MyCube.zip. The folder is then deleted, so a later onCreate finds
	 * nothing and does not start the task again.
	 */
	private void zipThemesIfNecessary() {
		HelperFile helperFile = new HelperFile();
		File sdCard = Environment.getExternalStorageDirectory();
		File[] fileList = null;
		fileList = HelperFile.listFoldersOnGivenFolder(sdCard
				.getAbsolutePath()
				+ "/"
				+ Constants.SmartCubeSDCardFolderName
				+ "/"
				+ Constants.SmartCubeSavedCubesSDCardFolderName
				+ "/");
		String folderSdCubes = "/smartcube/cubes";
		File folderCubeSaveDirectory = new File(sdCard.getAbsolutePath()
				+ folderSdCubes);
		for (int i = 0; i < fileList.length; i++) {
			File currentFolder = fileList[i];
			String cubeName = HelperFile
					.getLastPathComponent(currentFolder.getAbsolutePath());
			HelperFile.zipFileAtPath(currentFolder.getPath(),
					folderCubeSaveDirectory.getPath() + "/" + cubeName + ".zip");
			// Deletion comes only after zipFileAtPath has returned for that folder.
			HelperFile.deleteFolderAndFiles(currentFolder);
		}
	}

	/**
	 * Sets up the load and save entries according to whether the external storage state is
	 * MEDIA_MOUNTED. When it is not, the entry is disabled and its summary says no SD card was
	 * found. The click listeners are attached in both cases.
	 */
	private void manageCubeSettings() {
		PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_my_cubes");

		Boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			ps.setTitle("Load Cubes");
			ps.setSummary("View and load cubes");
		} else {
			ps.setEnabled(false);
			ps.setSummary("View and load cubes from SD card (No sd found)");
		}

		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent galleryGridIntent = new Intent(
						getApplicationContext(), GalleryGrid.class);
				startActivity(galleryGridIntent);

				return false;
			}
		});

		ps = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_save_cube");

		isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			ps.setTitle("Save Cube");
			ps.setSummary("Save cube faces, backgrounds and settings");
		} else {
			ps.setEnabled(false);
			ps.setSummary("Save cube faces, backgrounds and settings to SD card (No sd found)");
		}

		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The storage state is checked again at click time because it can change after the
				// screen was built.
				Boolean isSDPresent = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (isSDPresent) {

					SaveLoadCube saveLoadCube = new SaveLoadCube(
							SettingsMain.this);
					// The "Cube Saved.." toast appears once saveCube returns.
					saveLoadCube.saveCube();
					Toast.makeText(SettingsMain.this, "Cube Saved..",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingsMain.this,
							"No External Storage available",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
	}

	public void initLiteSettings() {
		
		
	}

	/**
	 * The reset entry sends the "resetCube" broadcast to the live wallpaper service through
	 * SmartCubeHelper. It does not change any preference.
	 */
	public void initFreeAndProSettings() {

		PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen()
				.findPreference("key_preference_reset_cube");
		ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				SmartCubeHelper.sendBroadCastToLiveWallpaperService(
						SettingsMain.this, "resetCube");
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
	
		// Location reporting is turned off before the session starts.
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
	 * Builds the managed dialogs for showDialog ids: 48 is the common library's buy-pro dialog
	 * (argument 25) and 45 is the wait dialog shown by ZipAsyncTask. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.println("onCreateDialog= " + id);
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		CommonLibrary commonLibrary = new CommonLibrary();
		switch (id) {

		case 48: // buy pro
			dialog = commonLibrary.getDIALOG_BUYPRO(this, 25);
			break;
		case 45: // wait
			dialog = commonLibrary.getDIALOG_KEY_WAIT(this);
			break;
		}
		return dialog;
	}

	/**
	 * This activity is set as the ad's listener so that onReceiveAd can show the interstitial once
	 * it has loaded.
	 */
	public void initInterstitialAd() { // Create the interstitial.
		interstitial = new InterstitialAd(this,
				getString(R.string.admob_interstitial_on_settings));

		// Create ad request.
		AdRequest adRequest = new AdRequest();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);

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

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");
		// The ad is compared by identity, so only the interstitial created in initInterstitialAd
		// triggers display.
		if (ad == interstitial) {

			displayInterstitial();
		}
	}

	public void displayInterstitial() {
		Log.v(Constants.LOG_TAG, "Interstitial displayInterstitial");
		// When isApplicationVisible reports false, the loaded ad is not shown.
		if (isApplicationVisible()) {
			interstitial.show();
		}
	}

	// ASYNC TASKS
	private class ZipAsyncTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Runs on the UI thread before doInBackground and shows wait dialog 45 through
		 * onCreateDialog.
		 */
		@Override
		protected void onPreExecute() {
			showDialog(45);
		}

		@Override
		protected String doInBackground(Integer... dummyInt) {

			zipThemesIfNecessary();

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// dismissDialog throws if no dialog with id 45 was shown on this activity instance.
			// The exception is swallowed so the end of the task never crashes the screen.
			try {
				dismissDialog(45);
			} catch (Exception e) {
			}

		}
	}
}
