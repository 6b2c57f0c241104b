/*
 * Edits one face of a cube: the drawing strokes, the background image behind them and an app
 * widget placed on the face. The face number comes from the launching intent's "faceId" extra, and
 * every stored value for the face uses a key ending in that number plus one. onCreate builds the
 * bottom button bar and the transparency checkbox, and onResume loads the face's background, layer
 * and widget into the MyView. onPause reads the drawing back, stores the layer, the composed face
 * image and the widget id, then broadcasts a request to redraw the face. A gallery pick goes
 * through the crop activity, and the cropped bitmap becomes the face's stored original background.
 */
package com.ixvadex.PaintTool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixvadex.ImageWorks.CropImage;
import com.ixvadex.ImageWorks.Util;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;
import com.ixvadex.smartcubelibrary.Constants;
import com.ixvadex.smartcubelibrary.DbAdapter;
import com.ixvadex.smartcubelibrary.MyView;
import com.ixvadex.smartcubelibrary.R;
import com.ixvadex.smartcubelibrary.SettingsCubeFaces;
import com.ixvadex.smartcubelibrary.SettingsMain;
import com.ixvadex.smartcubelibrary.SmartCube;
import com.ixvadex.smartcubelibrary.SmartCubeHelper;
import com.ixvadex.smartcubelibrary.SmartCubeMainCode;
import com.ixvadex.widgetpreview.WidgetPreviewActivity;

import de.devmil.common.ui.color.ColorSelectorDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor for a single smart cube face: drawing layer, background image and widget.
 */
public class CubeFaceActivity extends WidgetPreviewActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final int DIALOG_SEND_SETUP = 7;
	public static final int DIALOG_SMSCHOICE = 8;
	private static final int DIALOG_WAIT_UPLOAD = 9;

	/**
	 * Name of the preference file that setPereference writes to; it is separate from the file
	 * opened by getSharedPreferences().
	 */
	public final static String PREFS_NAME = "MyPositonPrefsFile";
	public final static String PREFS_DONT_SHOW_AGAIN = "dontshowagain";
	private static final String PREFERENCE_DATABASEINFO = "DATABASEINFO";

	/**
	 * Tag for the Log.d calls in this class; showCustomRateDialog logs under Constants.LOG_TAG
	 * instead.
	 */
	private static final String LOG_TAG = "SmartCube";

	/**
	 * Cached preference object, filled on the first getSharedPreferences() call. Code that reads
	 * the field directly, as initComponents' key loop and the widget-add branch do, relies on
	 * initComponents having called the getter first.
	 */
	private SharedPreferences sharedPreferences;

	public String androidId;

	public static int applicationVersionCode = 0;

	public static ProgressDialog dialogWait = null;

	/**
	 * Drawing view from layout R.id.MyView; it holds the background bitmap, the layer bitmap, the
	 * drawn paths, the finger paint and the background color that this activity reads and sets.
	 */
	MyView editview;
	private DbAdapter dbadapter;

	// Defines menu buttons
	private static final int MENU_CLEAR = Menu.FIRST;
	/**
	 * Option menu ids as offsets from Menu.FIRST; onCreateOptionsMenu adds MENU_SETTINGS_FACES and
	 * MENU_SETTINGS, and onOptionsItemSelected dispatches on the item id.
	 */
	private static final int MENU_LOAD_IMAGE = Menu.FIRST + 2;
	private static final int MENU_SAVE_IMAGE = Menu.FIRST + 1;
	private static final int MENU_SHARE = Menu.FIRST + 4;
	private static final int MENU_SEND_SMS = Menu.FIRST + 5;
	private static final int MENU_SETTINGS = Menu.FIRST + 6;
	private static final int MENU_SLIDE_MENU = Menu.FIRST + 7;
	private static final int MENU_SETTINGS_FACES = Menu.FIRST + 8;

	// Name of the preference file that remembers whether the slide menu help was shown.
	private static final String PREFERENCE_HELP_SHOWN_BEFORE = "PREFERENCE_HELP_SHOWN_BEFORE";

	public int tempFileQuality;
	public boolean isFilePublic;
	public boolean isDeleteFileAfter24Hours;

	private Paint paintBackground;

	String sms_body;

	// Menus
	Gallery galleryMenu;
	private SmartCube mBoundSmartCubeService;
	private boolean mIsBound;
	private boolean mIsServiceStarted = false;
	/**
	 * Container that initComponents fills with one wrapped button per entry of menuSlideIds.
	 */
	LinearLayout LinearLayoutBottomMenu = null;

	/**
	 * True shows the face's stored original image behind the drawing. False shows the checkered
	 * transparent drawable instead, and onPause then saves the layer alone as the face image. Kept
	 * per face under "key_preference_transparent_face" plus (faceId + 1), default true.
	 */
	boolean isCubeBackgroundVisible = true;
	CheckBox checkBoxTransparent;
	/**
	 * Checkered background, decoded from R.drawable.transparentbackground on first need and
	 * decoded again whenever it has been recycled.
	 */
	Bitmap bitmapTransparent;

	/**
	 * Drawable ids of the bottom bar buttons, in left-to-right order. Each button's view id is set
	 * to its drawable id, so the click handlers compare v.getId() with R.drawable constants rather
	 * than with positions.
	 */
	private Integer[] menuSlideIds = {
			// DRAWABLE SUB MENUS
			R.drawable.ic_input_delete48,
			R.drawable.ic_menu_delete, R.drawable.ic_menu_widget_add,
			R.drawable.ic_menu_gallery, R.drawable.ic_menu_edit, R.drawable.ic_menu_compose,
	};

	Double roundedLat = 1.0;
	Double roundedLng = 1.0;

	/**
	 * A result with this code starts the crop activity on the picked uri; a result with the crop
	 * code carries the final bitmap.
	 */
	int REQUEST_CODE_GetImageFromGallery = 3;
	int REQUEST_CODE_GetImageFromGallery_CROP = 4;

	/**
	 * Opens the preference file named by Constants.getSHARED_PREFS_NAME(this) in private mode on
	 * first use and caches it. It calls the framework's two-argument getSharedPreferences, which
	 * this no-argument method does not hide.
	 */
	public SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(Constants.getSHARED_PREFS_NAME(this), Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	/**
	 * Replaces the cached object; after passing null the next getter call reopens the file.
	 */
	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * Starts the Flurry session.
	 */
	@Override
	public void onStart() {
		// Starts the analytics session with location reporting turned off; onStop ends the
		// session.
		super.onStart();

		// Disable location reporting for flurry
		FlurryAgent.setReportLocation(false);

		// Start Flurry Agent
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Loads the background and layer bitmaps and the widget of the current face.
	 */
	@Override
	protected void onResume() {
		// Android calls onRestoreInstanceState before onResume, so faceId is already restored when
		// the keys below are built.
		android.util.Log.d(LOG_TAG, "onResume");
		// Use this to get phone's screen size

		if (SmartCubeMainCode.screenWidth < 1) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			SmartCubeMainCode.screenWidth = display.getWidth();
		}

		// dbadapter is passed to getCubeFaceImage inside loadBitmapFaces, so it is checked before
		// loading.
		dbadapter.checkAndOpenDB();

		// Example: faceId 2 reads "key_preference_transparent_face3". If the stored value differs
		// from the checkbox state, setChecked fires the listener from initComponents, which writes
		// the same value back and sets a background; loadBitmapFaces then sets the background
		// again.
		isCubeBackgroundVisible = getSharedPreferences().getBoolean("key_preference_transparent_face" + (faceId + 1), true);
		checkBoxTransparent = (CheckBox) findViewById(R.id.checkBoxTransparent);
		checkBoxTransparent.setChecked(isCubeBackgroundVisible);

		// Bitmaps are loaded before the widget; both use the same faceId-based keys.
		loadBitmapFaces();
		loadWidget();

		super.onResume();
	}

	/**
	 * Saves the edited face images and the face widget, then asks for the face to be refreshed.
	 */
	@Override
	protected void onPause() {
		// Order matters here: the layer is read and the view is drawn before any of the view's
		// bitmaps are recycled, and the widget id is saved after the view is released.
		android.util.Log.d(LOG_TAG, "onPause Start");

		// Use this to get phone's screen size
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Screen width in pixels; it is the side of the square canvas the view is drawn into.
		int width = display.getWidth(); // deprecated

		smartCubeHelper = new SmartCubeHelper();
		// This bitmap is saved as the face's layer and, when the background is hidden, also as the
		// face image itself; it is recycled after both saves.
		Bitmap bitmapKareLayer = editview.drawPathOnTransparentImage2();

		smartCubeHelper.setCubeFaceImage(this, getSharedPreferences(),
				"image_face_layer" + (faceId + 1), bitmapKareLayer);

		// With the background hidden no composite is built, so the checkered drawable never ends
		// up in the saved face image.
		if (!isCubeBackgroundVisible) {
			smartCubeHelper.setCubeFaceImage(this, getSharedPreferences(),
					"image_face" + (faceId + 1), bitmapKareLayer);
		}
		else {
			// Square canvas of width by width pixels, erased to transparent so any area the view
			// does not paint stays transparent in the saved image.
			Bitmap bitmapKareEdited = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

			// transparent background
			bitmapKareEdited.eraseColor(Color.TRANSPARENT);

			// Renders the whole view, background and drawing together, into the canvas.
			editview.draw(new Canvas(bitmapKareEdited));

			// The composite is passed through Util.transform with fixedCubeFacePixel as both
			// target sizes before it is saved.
			bitmapKareEdited = Util.transform(new Matrix(),
					bitmapKareEdited, SmartCubeMainCode.fixedCubeFacePixel,
					SmartCubeMainCode.fixedCubeFacePixel, true, true);

			smartCubeHelper.setCubeFaceImage(this, getSharedPreferences(),
					"image_face" + (faceId + 1), bitmapKareEdited);

			// This branch only runs with the background visible, so the background recycled here
			// came from getBitmapKareOriginalFromDB or from a crop result, never from
			// bitmapTransparent. References are cleared so onResume loads fresh bitmaps.
			bitmapKareEdited.recycle();
			if (editview.bitmapLayerPath != null) {
				editview.bitmapLayerPath.recycle();
			}
			editview.bitmapLayerPath = null;

			if (editview.getBitmapBackground() != null) {
				editview.getBitmapBackground().recycle();
			}

			editview.setBitmapBackground(null);
			System.gc();
		}

		// Recycled in both branches, after every save that uses it.
		if (bitmapKareLayer != null) {
			bitmapKareLayer.recycle();
		}

		editview.release();

		// mAppWidgetId is stored under "widget_face" plus (faceId + 1), the key loadWidget reads
		// on the next resume.
		smartCubeHelper.setCubeFaceWidget(this, getSharedPreferences(),
				"widget_face" + (faceId + 1), mAppWidgetId);

		// Broadcast with action INTENTFILTER_SETTINGS_CONTROL and extra preferenceskey
		// "refreshFaceN", where N is faceId + 1. Example: faceId 0 sends "refreshFace1".
		Intent active = new Intent();

		active.setAction(Constants.INTENTFILTER_SETTINGS_CONTROL);
		active.putExtra("preferenceskey", "refreshFace" + (faceId + 1));
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, active,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// A failed send is ignored so the pause still completes and super.onPause is reached.
		try {
			pendingIntent.send();
		}
		catch (Exception e) {
		}

		super.onPause();
		android.util.Log.d(LOG_TAG, "onPause Finished");

	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the session that onStart began.
		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the values written by onSaveInstanceState. When a key is missing, the
		// background color falls back to 0 and faceId to -1, which makes every face key end in
		// "0".
		editview.setColorBackground(savedInstanceState.getInt("colorBackground", 0));
		editview.getPaintFinger().setColor(savedInstanceState.getInt("colorFinger", -1610678192));
		faceId = savedInstanceState.getInt("faceId", -1);

		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Face number and both colors survive recreation; the drawn paths are not written to the
		// bundle.
		outState.putInt("faceId", faceId);

		outState.putInt("colorBackground", editview.getColorBackground());
		outState.putInt("colorFinger", editview.getPaintFinger().getColor());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Handles the results of the gallery pick and of the crop activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When returning to the activity, this runs before onResume, whose loadBitmapFaces then
		// sets the background again from the stored original or the checkered drawable.
		dbadapter.checkAndOpenDB();
		android.util.Log.d(LOG_TAG, "onActivityResult");

		if (resultCode == RESULT_OK) {
			// if image is caught from gallery
			if (requestCode == REQUEST_CODE_GetImageFromGallery) {

				// The picked image is not shown directly; it goes on to the crop activity, which
				// returns under the crop request code.
				startCropActivity(intent.getData());

			}
			// Because return-data is true, the cropped bitmap arrives in the "data" extra rather
			// than in a file.
			if (requestCode == REQUEST_CODE_GetImageFromGallery_CROP) {

				Bundle extras = intent.getExtras();
				if (extras != null) {
					Bitmap selectedBitmap = extras.getParcelable("data");

					SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

					// Stored as the face's original, the image later shown when the background is
					// visible, whatever the checkbox state is now.
					smartCubeHelper.setCubeFaceImage(this, getSharedPreferences(),
							"image_face_original" + (faceId + 1), selectedBitmap);

					editview.setBitmapBackground(selectedBitmap);
					editview.invalidate();

				}
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Starts the crop activity for a square 1:1 crop of the given image, with face detection off
	 * and the result scaled to fixedCubeFacePixel on both sides and returned as data.
	 */
	public void startCropActivity(Uri uriImage) {

		int newWidth = SmartCubeMainCode.fixedCubeFacePixel;
		int newHeight = SmartCubeMainCode.fixedCubeFacePixel;

		editview = (MyView) this.findViewById(R.id.MyView);

		int viewWidth = 0;
		int viewHeigth = 0;
		if (editview != null) {
			viewWidth = editview.getWidth();
			viewHeigth = editview.getHeight();
		}

		if (viewWidth < 1) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			viewWidth = display.getWidth(); // deprecated
			viewHeigth = display.getHeight() - 48;
		}

		Intent i = new Intent(getApplicationContext(), CropImage.class);
		i.setData(uriImage);

		i.putExtra("noFaceDetection", true);
		i.putExtra("outputX", newWidth);
		i.putExtra("outputY", newHeight);
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("scale", true);
		i.putExtra("return-data", true);
		startActivityForResult(i, REQUEST_CODE_GetImageFromGallery_CROP);
	}

	int carrier;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initComponents runs right after super.onCreate; the one-time CommonLibrary setup only
		// runs while CommonLibrary.isCreatedBefore is false.
		super.onCreate(savedInstanceState);

		initComponents();

		if (!CommonLibrary.isCreatedBefore) {
			CommonLibrary commonLibrary = new CommonLibrary();
			commonLibrary.firstRun(this);
		}
	}
	
	
	/**
	 * Opens the database, registers for preference changes, wires the checkbox, finds the drawing
	 * view, reads faceId from the intent and builds the bottom button bar. The database stays open
	 * until onDestroy closes it.
	 */
	public void initComponents(){

		dbadapter = new DbAdapter(this);
		dbadapter.open();

		smartCubeHelper = new SmartCubeHelper();

		// Set on preference changed listener
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Initializing preference variables
		onSharedPreferenceChanged(getSharedPreferences(), null);

		// The key array and the loop bound come from two separate getAll() calls.
		Object[] mPrefsKeySet = getSharedPreferences().getAll().keySet().toArray();
		for (int i = 0; i < getSharedPreferences().getAll().size(); i++) {
			onSharedPreferenceChanged(sharedPreferences, mPrefsKeySet[i].toString());
		}

		checkBoxTransparent = (CheckBox) findViewById(R.id.checkBoxTransparent);

		// Saves the new state for this face with commit, then swaps the view's background between
		// the checkered drawable and the stored original and redraws.
		checkBoxTransparent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				isCubeBackgroundVisible = isChecked;
				android.util.Log.d(LOG_TAG, "onCheckedChanged " + isChecked);

				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.putBoolean("key_preference_transparent_face" + (faceId + 1),
						isCubeBackgroundVisible);
				editor.commit();
				if (isCubeBackgroundVisible == false) {
					if (bitmapTransparent == null || bitmapTransparent.isRecycled()) {
						// load resource
						bitmapTransparent = BitmapFactory.decodeResource(getResources(),
								R.drawable.transparentbackground);
					}
					editview.setBitmapBackground(bitmapTransparent);
				}
				else {
					editview.setBitmapBackground(getBitmapKareOriginalFromDB());
				}
				editview.invalidate();

			}
		});

		// The checkbox listener above reads editview only when it fires, after this lookup has
		// run.
		editview = (MyView) this.findViewById(R.id.MyView);

		/**
		 * Get extras from intents
		 */
		Bundle extras = null;
		Intent intent = getIntent();
		extras = intent.getExtras();
		// faceId is set only when extras exist; Bundle.getInt returns 0 for a missing key, so that
		// case selects keys ending in "1".
		if (extras != null) {
			faceId = extras.getInt("faceId");
		}

		LinearLayoutBottomMenu = (LinearLayout) findViewById(R.id.LinearLayoutBottomMenu);
		// One button per menuSlideIds entry, each wrapped in a LinearLayout with 7, 2, 7, 0 pixels
		// of padding.
		for (int i = 0; i < menuSlideIds.length; i++) {

			Button currentButton = new Button(this);

			currentButton.setBackgroundResource(R.drawable.gallery_background_1);

			currentButton.setCompoundDrawablesWithIntrinsicBounds(menuSlideIds[i], 0, 0, 0);

			float scale = this.getResources().getDisplayMetrics().density;
			// 48dp in pixels
			int size = (int) (48 * scale + 0.5f);

			currentButton.setLayoutParams(new Gallery.LayoutParams(size, size));
			// Using the drawable id as the view id lets the click and long-click handlers tell the
			// buttons apart.
			currentButton.setId(menuSlideIds[i]);

			currentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSlideMenuClickListener(v.getId());
				}
			});

			currentButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onSlideMenuLongClickListener(v.getId());
					return true;
				}
			});
			LinearLayout linearLayoutKare = new LinearLayout(this);
			linearLayoutKare.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayoutKare.setPadding(7, 2, 7, 0);

			linearLayoutKare.addView(currentButton);
			LinearLayoutBottomMenu.addView(linearLayoutKare);
		}
	}

	/**
	 * Returns the original face image, falling back to the saved face image and storing it as the original.
	 */
	private Bitmap getBitmapKareOriginalFromDB() {

		SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

		Bitmap bitmapKareOriginal = smartCubeHelper.getCubeFaceImage(this, getSharedPreferences(),
				dbadapter, "image_face_original" + (faceId + 1));

		// When no original was stored yet, the saved face image is copied into the original key,
		// so later loads find it directly. If neither key holds an image, the null result is
		// passed to setCubeFaceImage and returned.
		if (bitmapKareOriginal == null) {

			bitmapKareOriginal = smartCubeHelper.getCubeFaceImage(this, getSharedPreferences(),
					dbadapter, "image_face" + (faceId + 1));

			smartCubeHelper.setCubeFaceImage(this, getSharedPreferences(),
					"image_face_original" + (faceId + 1), bitmapKareOriginal);
		}

		return bitmapKareOriginal;

	}

	/**
	 * Shows the delete button and loads the widget only when a valid id is stored for this face.
	 */
	public void loadWidget() {

		Button buttonDeleteWidget = (Button) findViewById(R.id.buttonDeleteWidget);

		// Hidden first, so a face without a widget never shows the button.
		buttonDeleteWidget.setVisibility(View.GONE);

		// The id is captured as final so the click listener removes exactly the widget loaded
		// here.
		final int appWidgetId = smartCubeHelper.getCubeFaceWidgetId(this, getSharedPreferences(),
				"widget_face" + (faceId + 1));
		android.util.Log.d(LOG_TAG, "loadWidget   appWidgetId: " + appWidgetId);

		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			buttonDeleteWidget.setVisibility(View.VISIBLE);

			buttonDeleteWidget.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeAppWidget(appWidgetId);
				}
			});

			loadAppWidget(appWidgetId);
		}
	}

	/**
	 * Sets the view's background from the checkbox state and its layer from the stored layer
	 * image.
	 */
	public void loadBitmapFaces() {

		SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
		if (isCubeBackgroundVisible == false) {
			if (bitmapTransparent == null || bitmapTransparent.isRecycled()) {
				// load resource
				bitmapTransparent = BitmapFactory.decodeResource(getResources(),
						R.drawable.transparentbackground);
			}
			editview.setBitmapBackground(bitmapTransparent);
		}
		else {
			editview.setBitmapBackground(getBitmapKareOriginalFromDB());
		}

		// When no layer is stored, a new square bitmap with the screen width as its side is used
		// as the layer.
		Bitmap bitmapKareLayer = smartCubeHelper.getCubeFaceImage(this, getSharedPreferences(),
				dbadapter, "image_face_layer" + (faceId + 1));

		if (bitmapKareLayer == null) {

			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth(); // deprecated

			bitmapKareLayer = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		}

		editview.setBitmapLayer(bitmapKareLayer);

		editview.invalidate();
	}

	/**
	 * Returns the bitmap scaled to a square with the screen width as side, or null if the bitmap is null
	 */
	public Bitmap getScaledBitmapForMyView(Bitmap bitmap) {

		if (bitmap == null) {
			return null;
		}

		Bitmap bitmapReturn = null;

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth(); // deprecated

		// Example: on a 720-pixel-wide screen the target is 720 by 720.
		bitmapReturn = Util.transform(new Matrix(), bitmap, width, width, true,
				true);

		return bitmapReturn;
	}

	/**
	 * Returns a bitmap from the content uri scaled to the screen size
	 */
	public Bitmap createBitmapFromUri(Uri bitmapUri) {

		Bitmap bitmap = null;

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated

		// Resolves the content uri to a file path, decodes it subsampled toward the screen size,
		// then passes it to getScaledBitmap with the same size.
		String image_path = getRealPathFromURI(bitmapUri);
		// create its scaled version
		bitmap = getProcessedBitmap(image_path, width, height);

		return getScaledBitmap(bitmap, width, height);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the database opened in initComponents.
		dbadapter.close();

	}

	/**
	 * Long press shows a short toast naming the button's action; the index is the view id, which
	 * equals the drawable id.
	 */
	public void onSlideMenuLongClickListener(int index) {

		if (index == R.drawable.ic_input_delete48) {
			Toast.makeText(CubeFaceActivity.this, "Delete Last", Toast.LENGTH_SHORT).show();

		}
		else if (index == R.drawable.ic_menu_delete) {
			Toast.makeText(CubeFaceActivity.this, "Delete All", Toast.LENGTH_SHORT).show();

		}
		else if (index == R.drawable.ic_menu_edit) {
			Toast.makeText(CubeFaceActivity.this, "Finger Color", Toast.LENGTH_SHORT).show();
			
		}
		else if (index == R.drawable.ic_menu_compose) {
			Toast.makeText(CubeFaceActivity.this, "Background Color", Toast.LENGTH_SHORT).show();
			
		}
		else if (index == R.drawable.ic_menu_gallery) {
			Toast.makeText(CubeFaceActivity.this, "From Gallery", Toast.LENGTH_SHORT).show();
			
		}
		else if (index == R.drawable.ic_menu_preferences_face48) {
			Toast.makeText(CubeFaceActivity.this, "Face Settings", Toast.LENGTH_SHORT).show();

		}
		else if (index == R.drawable.ic_menu_preferences) {
			Toast.makeText(CubeFaceActivity.this, "General Settings", Toast.LENGTH_SHORT).show();
			
		}
		else if (index == R.drawable.ic_menu_widget_add) {
			Toast.makeText(CubeFaceActivity.this, "Add a Widget", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Handles clicks on the slide menu buttons; the button ids are the drawable ids in menuSlideIds.
	 */
	public void onSlideMenuClickListener(int index) {

		if (index == R.drawable.ic_input_delete48) {
			commandMENU_CLEAR();

		}
		else if (index == R.drawable.ic_menu_delete) {
			editview.deleteAllPath();

		}
		else if (index == R.drawable.ic_menu_widget_add) {

			// Users without the pro version get dialog 48, which onCreateDialog builds as the
			// buy-pro dialog.
			if (!Constants.isPro(this)) {

				// buy pro dialog
				showDialog(48);

			}
			else {

				// As user already have the pro it will check if he already
				// rated the app. If not then it will give the 3 choices to the
				// user

				SharedPreferences mPrefs = sharedPreferences;
				// Once the flag is set, later widget adds go straight to the chooser. Until then
				// the rate dialog appears; its rate button only opens the store page, while its
				// other two buttons open the chooser.
				boolean PREFS_DONT_SHOW_THIS_DIALOG = mPrefs.getBoolean("dontshowagain_widgetrater", false);
				if (PREFS_DONT_SHOW_THIS_DIALOG) {

					Toast.makeText(this, "Please Wait..", Toast.LENGTH_SHORT).show();
					startChooseActivity();
				}

				else {
					showCustomRateDialog(this, sharedPreferences);
				}
			}

		}
		else if (index == R.drawable.ic_menu_edit) {

			// Color picker

			ColorSelectorDialog.OnColorChangedListener mOnColorChangedListener = new ColorSelectorDialog.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					// The new color goes to the finger paint; the dialog opens with the current
					// paint color.
					editview.getPaintFinger().setColor(color);
				}
			};

			int currentColor = editview.getPaintFinger().getColor();
			ColorSelectorDialog dialog = new ColorSelectorDialog(this, mOnColorChangedListener, currentColor);
			dialog.show();
			
		}
		else if (index == R.drawable.ic_menu_compose) {

			// Color picker

			ColorSelectorDialog.OnColorChangedListener mOnColorChangedListener = new ColorSelectorDialog.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					// Invalidate so the new background color is drawn at once.
					editview.setColorBackground(color);
					editview.invalidate();
				}
			};

			int currentColor = editview.getColorBackground();
			ColorSelectorDialog dialog = new ColorSelectorDialog(this, mOnColorChangedListener, currentColor);
			dialog.show();
			
		}
		else if (index == R.drawable.ic_menu_gallery) {
			{
				// Lets the user pick any image; the result returns to onActivityResult with
				// REQUEST_CODE_GetImageFromGallery, which starts the crop.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"),
						REQUEST_CODE_GetImageFromGallery);

			}

		}
		else if (index == R.drawable.ic_menu_preferences_face48) {

			Intent intentSettings = new Intent(this, SettingsCubeFaces.class);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The settings screen receives the zero-based faceId as "faceno", not the one-based
			// number used in keys.
			intentSettings.putExtra("faceno", faceId);
			startActivity(intentSettings);
		}
		else if (index == R.drawable.ic_menu_preferences) {

			Intent detailIntent = new Intent(this, SettingsMain.class);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(detailIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Both items are shown as action bar buttons when there is room.
		MenuItem item5 = menu.add(0, MENU_SETTINGS_FACES, 0, getString(R.string.menu_settings_face));
		{
			item5.setIcon(R.drawable.ic_menu_preferences_face48);
			item5.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		MenuItem item10 = menu.add(0, MENU_SETTINGS, 0, getString(R.string.menu_settings));
		item10.setIcon(R.drawable.ic_menu_preferences);
		item10.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case MENU_SETTINGS_FACES:
				Intent intentSettings = new Intent(this, SettingsCubeFaces.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentSettings.putExtra("faceno", faceId);
				startActivity(intentSettings);
				return true;

			case MENU_SETTINGS:

				Intent detailIntent = new Intent(this, SettingsMain.class);
				detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(detailIntent);
				return true;

			case MENU_SLIDE_MENU:

				// The help flag lives in its own preference file; the tooltip hint is shown only
				// until the flag is stored.
				SharedPreferences settings = getSharedPreferences(PREFERENCE_HELP_SHOWN_BEFORE, Context.MODE_PRIVATE);
				boolean isSlideMenuHelpShownBefore = settings.getBoolean("isSlideMenuHelpShownBefore", false);

				if (!isSlideMenuHelpShownBefore) {

					Toast.makeText(CubeFaceActivity.this, "Long press for tooltip", Toast.LENGTH_SHORT)
							.show();

					// We need an Editor object to make preference changes.
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isSlideMenuHelpShownBefore", true);
					editor.commit();
				}

				// Toggle the visibility of the tool bar menu
				HorizontalScrollView HorizontalScrollViewToolBarMenu = (HorizontalScrollView) findViewById(R.id.HorizontalScrollViewToolBarMenu);

				// Any state other than VISIBLE, including INVISIBLE, counts as hidden and becomes
				// VISIBLE.
				if (HorizontalScrollViewToolBarMenu.getVisibility() == View.VISIBLE) {
					HorizontalScrollViewToolBarMenu.setVisibility(View.GONE);
				}
				else {

					// Making it VISIBLE
					HorizontalScrollViewToolBarMenu.setVisibility(View.VISIBLE);

				}
				return true;
		}
		// Ids not handled above go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletes the last path that has been drawn
	 */
	public void commandMENU_CLEAR() {
		editview.deleteLastPath();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only id 48 builds a dialog; any other id returns null.
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);

		CommonLibrary commonLibrary = new CommonLibrary();

		switch (id) {
			// buy pro dialog
			case 48:

				dialog = commonLibrary.getDIALOG_BUYPRO(this, 25);
				break;

		}
		return dialog;
	}

	/**
	 * Stores a string value in the PREFS_NAME preferences
	 */
	public void setPereference(String strKey, String strValue) {
		// Writes a string to the PREFS_NAME file with a synchronous commit.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(strKey, strValue);

		// Commit the edits!
		editor.commit();
	}

	/**
	 * Saves the bitmap to a file in the application's private files directory
	 * 
	 * @param context
	 *            Context
	 * @param mBitmap
	 *            Bitmap
	 * @param fileName
	 *            String (with extension)
	 * @param compressformat
	 *            Bitmap.CompressFormat the quality compresses only JPEG images, the PNG format will ignore it
	 * @param quality
	 *            int 0-100
	 * @return the written file
	 */
	public File OutPutPicture(Context context, Bitmap mBitmap, String fileName,
			Bitmap.CompressFormat compressformat, int quality) {

		FileOutputStream fOut = null;
		// OpenFileOutput
		try {
			// MODE_PRIVATE replaces any existing file of the same name in the app's files
			// directory.
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Compress it and save it
		mBitmap.compress(compressformat, quality, fOut);

		// Flush and close run separately, so a failed flush still leads to a close attempt; each
		// failure is only printed.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The returned File is built from the name under the app's files directory.
		return context.getFileStreamPath(fileName);

	}

	/**
	 * 
	 * @param mBitmap
	 *            Bitmap the image that should be converted to byte array
	 * @param compressformat
	 *            Bitmap.CompressFormat
	 * @param quality
	 *            int 0-100 (PNG ignores the parameter!)
	 * @return the converted byte array
	 */
	public byte[] getBitmaptoByte(Bitmap mBitmap, Bitmap.CompressFormat compressformat, int quality) {
		// Create an ByteArrayStream (Screenshot saved into)
		ByteArrayOutputStream screenShotImageOutputStream = new ByteArrayOutputStream();
		// Compress it and save it
		mBitmap.compress(compressformat, quality, screenShotImageOutputStream);

		// Returns the compressed image bytes, not the raw pixels.
		return screenShotImageOutputStream.toByteArray();
	}

	/**
	 * Decodes a drawable resource, subsampled according to the given xwidth and yheight values to save memory
	 * 
	 * @param intDrawableId
	 *            int the resource id
	 * @param xwidth
	 *            int wanted width
	 * @param yheight
	 *            int wanted height
	 * @return the decoded bitmap or null
	 */
	public Bitmap getProcessedBitmap(int intDrawableId, int xwidth, int yheight) {

		Bitmap tempBitmap = null; // Returned Bitmap
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// get the size only
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight; -1 in
			// both means the resource could not be read as an image.
			tempBitmap = BitmapFactory.decodeResource(this.getResources(), intDrawableId, options);

			// the size could not be read
			if (options.outHeight == -1 && options.outWidth == -1) {
				tempBitmap = null;

			}
			else {

				int width = options.outWidth;
				int height = options.outHeight;

				// inSampleSize divides the size; it is never below 1, because scaling up the bitmap needs more memory
				float scaleWidth = width / (float) xwidth;
				float scaleHeight = height / (float) yheight;
				float scaleImage = Math.min(scaleWidth, scaleHeight);
				int scaleFactorInt = (int) Math.floor(scaleImage);
				if (scaleFactorInt < 1) {
					scaleFactorInt = 1;
				}
				options.inJustDecodeBounds = false;
				// give the scaling factor
				options.inSampleSize = scaleFactorInt;

				// Set the Bitmap
				tempBitmap = BitmapFactory.decodeResource(this.getResources(), intDrawableId, options);
			}

		} catch (Exception e) {

		}

		// Any exception is caught, and the method returns whatever tempBitmap holds at that point,
		// null unless the final decode completed.
		return tempBitmap;
	}

	/**
	 * Decodes an image file, subsampled according to the given xwidth and yheight values to save memory
	 * 
	 * @param image_path
	 *            String the file path
	 * @param xwidth
	 *            int wanted width
	 * @param yheight
	 *            int wanted height
	 * @return the decoded bitmap or null
	 */
	public Bitmap getProcessedBitmap(String image_path, int xwidth, int yheight) {

		Bitmap tempBitmap = null; // Returned Bitmap
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// get the size only
			options.inJustDecodeBounds = true;
			// Same two-pass decode as the resource version, reading the file at image_path.
			tempBitmap = BitmapFactory.decodeFile(image_path, options);

			// the size could not be read
			if (options.outHeight == -1 && options.outWidth == -1) {
				tempBitmap = null;
			}
			else {

				int width = options.outWidth;
				int height = options.outHeight;

				// inSampleSize divides the size; it is never below 1, because scaling up the bitmap needs more memory
				float scaleWidth = width / (float) xwidth;
				float scaleHeight = height / (float) yheight;
				float scaleImage = Math.min(scaleWidth, scaleHeight);
				int scaleFactorInt = (int) Math.floor(scaleImage);
				if (scaleFactorInt < 1) {
					scaleFactorInt = 1;
				}
				options.inJustDecodeBounds = false;
				// give the scaling factor
				options.inSampleSize = scaleFactorInt;

				// Set the Bitmap
				tempBitmap = BitmapFactory.decodeFile(image_path, options);
			}

		} catch (Exception e) {

		}

		return tempBitmap;
	}

	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle; the path comes from the DATA
		// column of the first row.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Adapter that shows one ImageView per menuSlideIds entry; both item and item id are the
	 * position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return menuSlideIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on each call, showing the drawable at that position on the
		 * gallery background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);

			i.setImageResource(menuSlideIds[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			i.setBackgroundResource(R.drawable.gallery_background_1);
			return i;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only logs the key; initComponents calls it with null and with every stored key.
		android.util.Log.d(LOG_TAG, "CubeFaceActivity onSharedPreferenceChanged key=" + key);

	}
	
	
	/**
	 * Shows the dialog asking the user to rate the app before a widget is added
	 */
	public void showCustomRateDialog(final Context mContext, final SharedPreferences sharedPreferences) {

		// One editor is shared by the three button listeners. The dialog cannot be cancelled, so
		// the user must pick a button.
		final SharedPreferences.Editor editor = sharedPreferences.edit();

		Log.d(Constants.LOG_TAG, "ApplicationRater showCustomRateDialog");

		String APP_TITLE = mContext.getString(R.string.app_name);
		// The package name forms the store link for the rate button.
		final String APP_PACKAGE_NAME = mContext.getApplicationInfo().packageName;

		Dialog dialog = new Dialog(mContext);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		String message = "APP WIDGET's Support"  + "\n(Beta Phase)..." + "\n It is not very stable, but we could run more then %50 of the widgets that we tested."
				+"\n We worked hard to develop Smart Cube for many years" +"\n It is one of the most advanced Live WallPaper and we need your support."
				 + mContext.getString(R.string.give_five_star_message_1)
				+ mContext.getString(R.string.give_five_star_message_2);

		builder.setMessage(message)
				.setTitle(mContext.getString(R.string.give_five_star_rate) + " " + APP_TITLE)
				.setIcon(mContext.getApplicationInfo().icon)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.give_five_star_rate_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Saving preference for not to show the dialog again
								editor.putBoolean("dontshowagain_widgetrater", true);
								editor.commit();

								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(CommonLibrary.MARKET_DETAILS + APP_PACKAGE_NAME)));
								dialog.dismiss();

							}
						})
				.setNeutralButton("Set Widget", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

						if (editor != null) {
							// The neutral button leaves dontshowagain_widgetrater unset, so the
							// dialog comes back next time. It resets the first-launch time to now
							// and the launch count to 0, then opens the chooser.
							editor.putLong(CommonLibrary.KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis());
							editor.putLong(CommonLibrary.KEY_LAUNCH_COUNT, 0); // set the launch counter to 0
							editor.commit();
							Toast.makeText(CubeFaceActivity.this, "Please Wait..", Toast.LENGTH_SHORT).show();

							startChooseActivity();
						}

					}
				}).setNegativeButton(mContext.getString(R.string.give_five_star_later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Saving preference for not to show the dialog again;
								if (editor != null) {
									// The later button also sets the flag, so later widget adds
									// skip the dialog, and it opens the chooser at once.
									editor.putBoolean("dontshowagain_widgetrater", true);
									editor.commit();
								}

								dialog.dismiss();

								Toast.makeText(CubeFaceActivity.this, "Please Wait..", Toast.LENGTH_SHORT).show();

								startChooseActivity();

							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}


}
