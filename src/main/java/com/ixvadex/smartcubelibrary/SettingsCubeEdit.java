/*
 * Runs a preference screen for editing a cube and turns picked gallery pictures into stored face
 * or background images. It reads and writes a shared-preferences file whose name comes from
 * Constants. A picture request goes out through the system chooser and returns in
 * onActivityResult. Its request code decides which crop sizes are sent to CropImage. The crop
 * result is passed through two fields to a background task, which stores the bitmap and calls
 * SmartCubeHelper to broadcast the change. Color and checkbox preferences write straight to the
 * same preferences, and an interstitial ad shows itself once it has loaded.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.ixvadex.ImageWorks.CropImage;
import com.ixvadex.ImageWorks.Util;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

import de.devmil.common.ui.color.ColorSelectorDialog;

import java.io.File;

public class SettingsCubeEdit extends IxvadexSherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, AdListener {

	/**
	 * The only menu item id: it is added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_SHARE = Menu.FIRST + 1;

	/**
	 * File name that a rotated image is written under through CropImage.OutPutPicture before it is
	 * cropped again.
	 */
	public static final String tempBitmapName = "rotatetemp.jpg";
	SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
	/**
	 * Base added to a pick request code to form the crop request code, so 7 becomes 107 and 3
	 * becomes 103. onActivityResult subtracts it back out, and it treats every code at or above it
	 * as a crop result.
	 */
	int REQUEST_CODE_GetImageFromGallery_CROP = 100;
	Uri currImageURI;
	/**
	 * Set in onActivityResult just before WaitBackgroundTask starts. The task reads these fields
	 * rather than taking parameters, so they always hold the latest crop result.
	 */
	public int faceIdforBackgroundThemeTask;
	public Intent intentDataforBackgroundThemeTask;
	private InterstitialAd interstitial;

	com.actionbarsherlock.view.Menu menu;

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu = menu;

		com.actionbarsherlock.view.MenuItem settingsFaceItem = menu.add(0, MENU_SHARE, 0, getString(R.string.menu_settings_face));
		settingsFaceItem.setIcon(R.drawable.ic_menu_share);
		// Goes in the action bar when there is room; selecting it runs the MENU_SHARE case below.
		settingsFaceItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {

		case MENU_SHARE:

			View view = findViewById(R.id.linearLayoutInvisView);
			CommonLibrary commonLibrary = new CommonLibrary();
			// findViewById returns null when the current layout has no view with this id.
			commonLibrary.share(this, view);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settingsactivity_main);

		Intent mintent = getIntent();
		Bundle extras = null;
		if (mintent != null) {
			extras = mintent.getExtras();
		}
		// Stays -1 when there is no intent, no extras or no faceno key, and -1 means no face
		// screen is opened.
		int intentFaceNo = -1;
		if (extras != null) {
			intentFaceNo = extras.getInt("faceno", -1);
		}

		// The name is set before addPreferencesFromResource so that the inflated preferences bind
		// to this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(Constants.getSHARED_PREFS_NAME(getApplicationContext()));

		addPreferencesFromResource(R.xml.preferences_cube_edit);

		// Registered here and unregistered in onDestroy, so each creation is paired with exactly
		// one removal.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		initFreeAndProSettings();

		PreferenceScreen screenPrefCustomizeCubeSurfaces = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_cube_surfaces");

		screenPrefCustomizeCubeSurfaces.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent cubeFacesIntent = new Intent(getApplicationContext(), SettingsCubeFaces.class);
				startActivity(cubeFacesIntent);

				// Returning false leaves the click unhandled, so the preference's own click
				// handling still runs after the activity starts.
				return false;
			}
		});

		PreferenceScreen screenPrefCustomizeCubeSetup = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_cube_setup");

		screenPrefCustomizeCubeSetup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent cubeSetupIntent = new Intent(getApplicationContext(), SettingsCubeSetup.class);
				startActivity(cubeSetupIntent);

				return false;
			}
		});

		// faceno is zero-based and the keys are one-based, so faceno 0 opens
		// key_preference_select_face1. setPreferenceScreen replaces the root with that nested
		// screen, so the user lands directly on it.
		if (intentFaceNo >= 0) {
			PreferenceScreen screenPrefSelectedFaceSetup = (PreferenceScreen) getPreferenceScreen().findPreference(
					"key_preference_select_face" + (intentFaceNo + 1));

			setPreferenceScreen(screenPrefSelectedFaceSetup);
		}
	}

	public void initLiteSettings() {

	} // end of function initLiteSettings

	public void initFreeAndProSettings() {

		PreferenceScreen screenPrefFaceBackgroundColor = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_background_color");
		screenPrefFaceBackgroundColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				final Preference myfinalPreference = preference;

				// Writes the picked color as an int under the clicked preference's key, with a
				// synchronous commit.
				ColorSelectorDialog.OnColorChangedListener mOnColorChangedListener = new ColorSelectorDialog.OnColorChangedListener() {

					public void colorChanged(int color) {

						SharedPreferences settings = getPreferenceManager().getSharedPreferences();
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(myfinalPreference.getKey(), color);
						editor.commit();

					}
				};

				// if we get color from editor we need to consider that at both
				// new or existing case
				SharedPreferences settings = getPreferenceManager().getSharedPreferences();
				// Black is shown the first time, before any color has been stored under this key.
				int currentColor = settings.getInt(preference.getKey(), Color.BLACK);

				ColorSelectorDialog cpd = new ColorSelectorDialog(SettingsCubeEdit.this, mOnColorChangedListener,
						currentColor);
				cpd.show();

				return true;
			}
		});

		CheckBoxPreference checkBoxPictureOrColor = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"key_preference_parent_checkbox_picture_or_color");
		// the background color can only be chosen while the checkbox is unchecked
		screenPrefFaceBackgroundColor.setEnabled(!checkBoxPictureOrColor.isChecked());

		// Android toggles a CheckBoxPreference before calling its click listener, so isChecked
		// already gives the new value. That value both sets whether the color screen is enabled
		// and is written under the checkbox's key.
		checkBoxPictureOrColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				screenPrefFaceBackgroundColor.setEnabled(!checkBoxPictureOrColor.isChecked());

				SharedPreferences settings = getPreferenceManager().getSharedPreferences();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(preference.getKey(), checkBoxPictureOrColor.isChecked());
				editor.commit();
				return true;
			}
		});

		PreferenceScreen screenPrefBackground = (PreferenceScreen) getPreferenceScreen().findPreference(
				"key_preference_select_background");
		screenPrefBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Request code 7 marks the background picture, which onActivityResult sends to the
				// screen-sized crop instead of the square face crop.
				sendIntentForPictureSelect(7);

				return true;
			}
		});

	}

	@Override
	protected void onStart() {
		// Location reporting is switched off before the analytics session opens; the session is
		// closed in onStop after super.onStop.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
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
		// Unregister the listener
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(Constants.LOG_TAG, "onActivityResult requestCode: " + requestCode);

		// Cancelled or failed results are dropped without any action.
		if (resultCode == RESULT_OK) {

			// A background pick goes to the screen-sized crop as request 107, marked as not
			// rotated.
			if (requestCode == 7) {

				sendIntentForPictureCrop(data, REQUEST_CODE_GetImageFromGallery_CROP + requestCode, false);
			} else if (requestCode > 0 && requestCode < 7) {

				// Codes 1 to 6 are face picks. They are cropped square, fixedCubeFacePixel on each
				// side at aspect 1:1, and return-data asks for the bitmap in the result. The crop
				// request code is 100 plus the pick code, so face 3 returns as 103.
				Intent i = new Intent(getApplicationContext(), CropImage.class);
				i.setData(data.getData());
				Log.d(Constants.LOG_TAG, "path: " + data.getData().getPath());
				i.putExtra("noFaceDetection", true);

				i.putExtra("outputX", SmartCubeMainCode.fixedCubeFacePixel);
				i.putExtra("outputY", SmartCubeMainCode.fixedCubeFacePixel);
				i.putExtra("aspectX", 1);
				i.putExtra("aspectY", 1);
				i.putExtra("scale", true);
				i.putExtra("return-data", true);

				startActivityForResult(i, REQUEST_CODE_GetImageFromGallery_CROP + requestCode);
			}

			// Only crop results (101 to 107) reach this block. The branches above need codes below
			// 100, so both never run in one call. For example, 107 gives face id 7 and 102 gives
			// face id 2.
			if (requestCode >= REQUEST_CODE_GetImageFromGallery_CROP) {

				faceIdforBackgroundThemeTask = requestCode - REQUEST_CODE_GetImageFromGallery_CROP;
				intentDataforBackgroundThemeTask = data;

				Bundle extras = data.getExtras();
				if (extras != null) {
					Boolean isRotateRequested = extras.getBoolean("requestrotate", false);

					if (isRotateRequested) {

						// Here the action string carries a file path. The image at that path is
						// turned 90 degrees and saved as tempBitmapName in PNG at quality 100. The
						// crop then restarts under the same request code, so its result returns
						// through this block again.
						String path = data.getAction();

						Log.d(Constants.LOG_TAG, "SmartCubeSettings  onActivityResult isRotateRequested=" + path);
						Bitmap bitmapForRotate = Util.rotate(smartCubeHelper.getBitmapFromFile(path), 90);

						CropImage.OutPutPicture(this, bitmapForRotate, SettingsCubeEdit.tempBitmapName,
								Bitmap.CompressFormat.PNG, 100);

						sendIntentForPictureCrop(data, requestCode, true);

					} else {

						// Starting the AsyncTask to manage on background
						// after selection will be invisible from user
						try {

							// The fields above must already be set here, because the task reads
							// them on its worker thread.
							new WaitBackgroundTask().execute(0);

						} catch (Exception e) {
						}

					}

				}
			}

		}
	}

	public void sendIntentForPictureSelect(int requestCode) {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(i, "Select Picture"), requestCode);
	}

	public void sendIntentForPictureCrop(Intent data, int requestCode, boolean isRotatedImage) {
		int newWidth, newHeight;

		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		newWidth = display.getWidth();
		newHeight = display.getHeight();

		// In landscape, width and height are swapped so the values always describe the portrait
		// shape: an 800x480 landscape display gives 480 wide and 800 high, the same as upright.
		if (!SmartCubeHelper.isOrientationVertical(this)) {

			Log.d(Constants.LOG_TAG, "eger horizantel sa ters oluyor onu duzeltiyoruz...: ");
			// Device is in horizontal format
			newWidth = display.getHeight();
			newHeight = display.getWidth();
		}

		Intent i = new Intent(getApplicationContext(), CropImage.class);

		i.setData(data.getData());

		Log.d(Constants.LOG_TAG, "path: " + data.getData().getPath());

		i.putExtra("noFaceDetection", true);
		// The output is twice the portrait width by the portrait height, with a matching aspect: a
		// 480x800 display gives 960x800 at aspect 960:800. isRotatable and isRotatedImage are read
		// by CropImage, and a result carrying requestrotate is handled in onActivityResult.
		i.putExtra("outputX", newWidth * 2);
		i.putExtra("outputY", newHeight);
		i.putExtra("aspectX", newWidth * 2);
		i.putExtra("aspectY", newHeight);
		i.putExtra("scale", true);
		i.putExtra("isRotatable", true);
		i.putExtra("isRotatedImage", isRotatedImage);
		startActivityForResult(i, requestCode);
	}

	public String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the media store DATA column for the uri and returns its first row. When the query
		// yields no cursor, it returns the four-letter string "null", not a null reference.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);

		if (cursor == null) {
			return "null";
		}

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		System.out.println("onCreateDialog= " + id);

		LayoutInflater.from(this);
		Dialog dialog = null;
		final CommonLibrary commonLibrary = new CommonLibrary();

		// Id 45 is the wait dialog that WaitBackgroundTask shows and dismisses; any id other than
		// 45 or 48 yields null.
		switch (id) {

		case 45:
			dialog = commonLibrary.getDIALOG_KEY_WAIT(this);
			break;

		case 48:
			dialog = commonLibrary.getDIALOG_BUYPRO(this, 25);
			break;

		}

		return dialog;
	}

	/**
	 * Stores the cropped image and sends the broadcast off the UI thread while the wait dialog is
	 * up. onPreExecute shows the dialog on the UI thread before the work starts.
	 */
	private class WaitBackgroundTask extends AsyncTask<Integer, Integer, String> {
		// Before running code in separate thread
		@Override
		protected void onPreExecute() {
			// Show the wait dialog
			SettingsCubeEdit.this.showDialog(45);
		}

		// The code to be executed in a background thread.
		// DONT TOUCH THE Wigets HEREEEEE
		@Override
		protected String doInBackground(Integer... datIntes) {

			String croppedImageUrl = "";

			Bitmap croppedImage;
			// If the cropped image is in the result intent it can be used directly,
			// otherwise it is read from the file the crop activity wrote

			Bundle extras = intentDataforBackgroundThemeTask.getExtras();

			if (extras != null) {

				// The bitmap is used from the "data" extra when the crop returned it there.
				// Otherwise the action string is read as a file path, decoded, and the file is
				// deleted after decoding.
				croppedImage = extras.getParcelable("data");

				if (croppedImage == null) {

					croppedImageUrl = intentDataforBackgroundThemeTask.getAction();

					Log.d(Constants.LOG_TAG, "SmartCubeSettings  onActivityResult croppedImageUrl=" + croppedImageUrl);
					croppedImage = smartCubeHelper.getBitmapFromFile(croppedImageUrl);

					File f = new File(croppedImageUrl);
					if (f.exists()) {

						Log.d(Constants.LOG_TAG, "f.exists() yes");
						boolean isDeleted = f.delete();

						Log.d(Constants.LOG_TAG, "isDeleted=" + isDeleted);

					}

				}

				SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
				// The key is the face id appended to PREFERENCE_FACE_IMAGE, so a background crop
				// stores under suffix 7 and then broadcasts "filePathimage_face7".
				smartCubeHelper.setCubeFaceImage(SettingsCubeEdit.this, sharedPreferences, SmartCubeMainCode.PREFERENCE_FACE_IMAGE
						+ faceIdforBackgroundThemeTask, croppedImage);

				SmartCubeHelper.sendBroadCastToLiveWallpaperService(SettingsCubeEdit.this, "filePathimage_face"
						+ faceIdforBackgroundThemeTask);

			}

			try {
				// The dialog is dismissed whether or not an image was stored, and a failure to
				// dismiss is ignored.
				SettingsCubeEdit.this.dismissDialog(45);
			} catch (Exception ex) {
				// Ignore
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

		}

	} // ends WaitBackgroundTask private class

	// -----------------------GET BITMAP Helpers--------------------

	public Bitmap getProcessedBitmap(int intDrawableId, int xwidth, int yheight) {

		Bitmap tempBitmap = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, so the size can be checked
			// before any pixels are allocated.
			options.inJustDecodeBounds = true; // read the headers, instead of
												// reading the pixels
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// if resource
			tempBitmap = BitmapFactory.decodeResource(getResources(), intDrawableId, options);

			// Both values at -1 mean the resource header could not be decoded, so the method
			// returns null.
			if (options.outHeight == -1 && options.outWidth == -1) {
				tempBitmap = null;
			} else {
				int width = options.outWidth;
				int height = options.outHeight;
				float scaleWidth = (float) width / xwidth;
				float scaleHeight = (float) height / yheight;
				// For a 1024x768 resource and a 300x300 target, the ratios are 3.41 and 2.56, and
				// the smaller one floors to 2. The second decode then samples every second pixel,
				// giving about 512x384. Ratios below 1 are clamped to 1, so the image is never
				// upscaled.
				int scaleFactorInt = (int) Math.floor(Math.min(scaleWidth, scaleHeight));
				if (scaleFactorInt < 1)
					scaleFactorInt = 1;

				options.inJustDecodeBounds = false;
				options.inSampleSize = scaleFactorInt;

				// if resource
				tempBitmap = BitmapFactory.decodeResource(getResources(), intDrawableId, options);
			}

		} catch (Exception ex) {
		}
		return tempBitmap;

	}

	// -----------GET BITMAP Helpers END-----------------

	public void initInterstitialAd() {
		// Create an ad.
		interstitial = new InterstitialAd(this, getString(R.string.admob_interstitial_on_settings));

		// Create an ad request.
		AdRequest adRequest = new AdRequest();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Once the ad loads, onReceiveAd gets it and shows it.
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

		// An identity check, so only this activity's own interstitial is displayed.
		if (ad == interstitial) {

			displayInterstitial();

		}
	}

	/* Interstitials */
	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {

		Log.v(Constants.LOG_TAG, "Interstitial displayInterstitial");

		// If we were put aside into another container
		// we shouldn't show the interstitial
		if (isApplicationVisible()) {
			interstitial.show();
		}

	}

}
