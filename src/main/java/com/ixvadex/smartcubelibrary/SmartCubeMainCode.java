/*
 * Draws a rotating 3D cube onto a SurfaceHolder canvas and reacts to touch on it. Each frame,
 * rotation angles are derived from elapsed time, eight corners are projected, the six faces are
 * sorted by depth, and each visible face's flat image is mapped onto its projected quadrilateral.
 * Face content comes from SharedPreferences through processSharedPreferences, either for every key
 * via RefreshCubeTask or for single keys pushed by the broadcast receiver. Faces can also show app
 * widgets: face indices are queued in a ConcurrentLinkedQueue and rendered one per
 * BitmapWidgetTask. The host calls onCreate to register the receiver that onDestroy unregisters,
 * while onVisibilityChanged starts and stops the frame loop and the widget timer; many fields are
 * static and so shared by every instance.
 */
package com.ixvadex.smartcubelibrary;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.ixvadex.PaintTool.CubeFaceActivity;
import com.ixvadex.appwidget.AppWidgetHost;
import com.ixvadex.appwidget.MyAppWidgetHostView;
import com.ixvadex.mobilerisecommonlibrary.Log;
import com.ixvadex.widgetpreview.WidgetPreviewActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SmartCubeMainCode {
	/**
	 * Surface size in pixels, set by onSurfaceChanged or calculateScreenResulotion; several
	 * methods substitute 480 by 800 while either is still zero.
	 */
	public static int screenWidth, screenHeight;

	/**
	 * Set true by WaitUpgradeTask for the length of its run; the constructor checks it so the
	 * default theme is not loaded during an upgrade.
	 */
	public static boolean isUpgradingFileStructure = false;

	/**
	 * Tiled behind the cube by drawBackground; filled by WaitThemeTask or by the background
	 * file-path preference.
	 */
	static Bitmap Bitmap_Background = null;
	static int colorBackground = Color.BLACK;

	static boolean isBackgroundBitmapVisible = true;
	/**
	 * Displayed face size: the model half-edge is twice this value, and it also sets the square
	 * used by isTappedInCube and the fling threshold. Pinch keeps it between 100 and 500, the size
	 * preference sets 80 + 3 × size, and the settings cube uses 300.
	 */
	public static int cubeFacePixel = 200;
	/**
	 * Side of the flat square each face is drawn into before the matrix warps it, so face content
	 * is laid out at this fixed size whatever cubeFacePixel is.
	 */
	public static int fixedCubeFacePixel = 200;
	/**
	 * Rotation about the X axis in radians, written by calculate3dCube from time or directly by
	 * drags.
	 */
	static float xrot = 0;

	public static int doubleTapSelectedFaceId = -1;

	/**
	 * Frame counter and window start used by drawCountFps to average the rate over 100 frames.
	 */
	public static int countFps = 0;
	public static long timeFps = 0;
	public static float fpsToShow = 0;

	/**
	 * Static, so constructing another instance replaces the faces seen by all of them; index is
	 * face number minus one, as face numbers elsewhere run 1 to 6.
	 */
	public static CubeSurface[] cubeSurfaces = new CubeSurface[6];
	/**
	 * Screen pixel of the cube centre; drawCube translates there, and the hit tests add it to
	 * projected corner coordinates.
	 */
	public static int cubePositionX = -1;
	public static int cubePositionY = -1;
	private float mCenterX;
	private float mCenterY;

	GestureDetector mGestureDetector;

	/**
	 * Set in onPreExecute and cleared in onPostExecute of BitmapWidgetTask; the receiver,
	 * enableSurfaceWidget and the widget update listener check it before starting another task.
	 */
	public boolean isBitmapWidgetTaskRunning;
	int cubeSuraceIdToRefresh = 0;

	/**
	 * Zero-based face indices waiting for a widget bitmap; producers check contains before add so
	 * a face is queued at most once per producer call.
	 */
	ConcurrentLinkedQueue<Integer> concurrentLinkedQueueRefreshWidget = new ConcurrentLinkedQueue<Integer>();

	/**
	 * Grows by delayTimeRunnableWidget on each refreshWidget call; its quotient by 30000 selects
	 * the ticks on which widgets are re-enabled, and the receiver sets it to 60000 after a face
	 * refresh.
	 */
	public long timerOneMinute = 0;
	/**
	 * Period in milliseconds of runnableWidget after its first run.
	 */
	public long delayTimeRunnableWidget = 30000;

	/**
	 * When true, all six faces are drawn back to front instead of only the three nearest;
	 * recomputed at the end of every processSharedPreferences call.
	 */
	boolean isCubeTransparent = false;

	Context context;
	DbAdapter dbadapter;
	/**
	 * Host-supplied frame callback, posted on mHandler with a 4 ms delay by onVisibilityChanged
	 * and reposted by drawFrame while visible.
	 */
	Runnable mDrawCube;
	/**
	 * When true, horizontal scrolls move offsetX even if isOnOffsetsChangedBuggy is false.
	 */
	boolean isActivity;
	/**
	 * Selects the fixed look of loadSettingsCube in onCreate instead of reading preferences.
	 */
	boolean isSettingsCube;
	public SharedPreferences mPrefs;

	/**
	 * Horizontal page offset in the range 0 to 1; with Y spinning off, calculate3dCube sets yrot =
	 * (0.5 − mOffset) × 2, so 0 gives 1 rad and 1 gives −1 rad.
	 */
	public float mOffset;

	/**
	 * drawFrame schedules the next frame only while this is true.
	 */
	boolean mVisible;

	Vector myVector;

	private long rotationYTurningTime;

	/**
	 * Runs SmartCubeHelper.processOldVersionCompatibility on a background thread, raising
	 * isUpgradingFileStructure and showing toasts around the run.
	 */
	private class WaitUpgradeTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			isUpgradingFileStructure = true;
			Toast.makeText(context, "Upgrading cube file system...",
					Toast.LENGTH_LONG).show();
		}

		// Do the long-running work in here
		@Override
		protected String doInBackground(Integer... dummyInt) {
			String result = "";
			SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
			smartCubeHelper.processOldVersionCompatibility(context, mPrefs,
					dbadapter);
			return result;
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(String result) {
			isUpgradingFileStructure = false;
			Toast.makeText(context, "Upgrade completed...", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Loads the built-in "fish" theme: the first six resources become face bitmaps, the seventh is
	 * resized into the background, and each of the seven image keys is reset and rewritten with
	 * the new bitmap.
	 */
	private class WaitThemeTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			Toast.makeText(context, "Initializing Cube..", Toast.LENGTH_SHORT)
					.show();
		}

		// Do the long-running work in here
		@Override
		protected String doInBackground(Integer... dummyInt) {
			String result = "";
			SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
			int[] cubeThemeFaces = SmartCubeMainCode.getThemeImagesByName("fish");
			// i is the 1-based key suffix; 7 produces "image_face7", the same string as
			// PREFERENCE_BACKGROUND_IMAGE, so the background is stored under the face key pattern.
			for (int i = 1; i < 8; i++) {
				Bitmap tempBitmap = null;
				if (i < 7) {
					tempBitmap = SmartCubeHelper.getBitmapFromResource(context,
							cubeThemeFaces[i - 1]);
					// Written from the background thread; drawCubeSurface shows bitmapLoading
					// while a face bitmap is still null.
					cubeSurfaces[i - 1].setBitmap(tempBitmap);

				} else if (i == 7) {
					HelperFile helperFile = new HelperFile();
					tempBitmap = helperFile.getResizedBackgroundImageResources(
							context, cubeThemeFaces[i - 1]);
					Bitmap_Background = tempBitmap;

				}

				// Three stored variants per key are reset, the plain image, the original image and
				// the layer, before the new image is stored under the plain key.
				smartCubeHelper.resetCubeFaces(mPrefs, dbadapter,
						PREFERENCE_FACE_IMAGE + i);

				smartCubeHelper.resetCubeFaces(mPrefs, dbadapter,
						PREFERENCE_FACE_IMAGE_ORIGINAL + i);

				smartCubeHelper.resetCubeFaces(mPrefs, dbadapter,
						PREFERENCE_FACE_IMAGE + "_layer" + i);

				smartCubeHelper.setCubeFaceImage(context, mPrefs,
						PREFERENCE_FACE_IMAGE + i, tempBitmap);

			}

			return result;
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Removes every entry and commits synchronously, so a following WaitThemeTask starts from
	 * empty preferences; used by the "resetCube" broadcast.
	 */
	public void clearSharedPreferences(SharedPreferences prefs) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * Time when the previous drawFrame finished.
	 */
	long timeForHandlerLatencyFinished;
	final Handler mHandler = new Handler();

	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Face keys are this prefix plus 1 to 6; the stored file path uses "filePath" plus the same
	 * key.
	 */
	public static final String PREFERENCE_FACE_IMAGE = "image_face";
	public static final String PREFERENCE_FACE_IMAGE_ORIGINAL = "image_face_original";
	public static final String PREFERENCE_BACKGROUND_IMAGE = "image_face7";

	final Handler handlerWidget = new Handler();
	/**
	 * Refreshes widgets and reschedules itself, so it repeats every delayTimeRunnableWidget until
	 * removeCallbacks in onVisibilityChanged or onDestroy.
	 */
	private final Runnable runnableWidget = new Runnable() {
		public void run() {

			Log.d(Constants.LOG_TAG, "myRunnable run for Widgets..");
			refreshWidget();
			handlerWidget.postDelayed(runnableWidget, delayTimeRunnableWidget);
		}
	};

	/**
	 * Empty body, so every logCustom call in this class has no effect.
	 */
	public void logCustom(String log) {
	}

	/**
	 * Prefs are opened first because the upgrade and first-run checks below read them. The six
	 * CubeSurface objects are created before either AsyncTask starts, since both write into
	 * cubeSurfaces.
	 */
	public SmartCubeMainCode(Context context, DbAdapter dbadapter,
			Runnable mDrawCube, boolean isActivity,
			boolean isSettingsCube) {
		this.context = context;
		this.dbadapter = dbadapter;
		this.mDrawCube = mDrawCube;
		this.isActivity = isActivity;
		this.isSettingsCube = isSettingsCube;

		mPrefs = context.getSharedPreferences(Constants.getSHARED_PREFS_NAME(context),
				Context.MODE_PRIVATE);

		SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
		// Placeholder drawn on faces whose bitmap is not loaded yet and used as the widget
		// background fallback.
		bitmapLoading = SmartCubeHelper.getBitmapFromResource(context,
				R.drawable.blackminibox_loading);
		// The widget host is built on the application context, so it does not hold the passed
		// context.
		mAppWidgetHost = new AppWidgetHost(context.getApplicationContext(), Constants.APPWIDGET_HOST_ID);
		paintFps.setColor(Color.BLUE);
		paintFps.setTextSize(20.0f);

		calendar = Calendar.getInstance();

		// Eight corner slots, filled by calculate3dCube each frame and read by drawSurface and
		// tappedInWhichFace.
		cpoints = new CustomPoint[8];

		for (int i = 0; i < 6; i++) {
			cubeSurfaces[i] = new CubeSurface();
		}
		// −1 means no checksum is stored; a positive checksum for face 1 marks the older storage
		// format that needs upgrading.
		long face1CheckSum = mPrefs.getLong(PREFERENCE_FACE_IMAGE + "1", -1);
		String face1FilePath = mPrefs.getString("filePath" + PREFERENCE_FACE_IMAGE
				+ "1", null);
		smartCubeHelper.saveVersionCode(context, mPrefs);

		// Upgrade path takes precedence; the theme loads only when nothing is stored for face 1
		// and no upgrade is running. Exceptions from execute are swallowed, so a failed start
		// leaves the faces empty.
		if (face1CheckSum > 0) {
			// upgrading task
			try {
				new WaitUpgradeTask().execute(0);
			} catch (Exception e) {

			}
		} else {

			if (!isUpgradingFileStructure && face1FilePath == null) {
				// first run: load the default theme
				try {
					new WaitThemeTask().execute(0);
				} catch (Exception e) {

				}
			}
		}

		mFontMetrics = mTextPaint.getFontMetrics();

		mTextPaint.setColor(Color.BLUE);
		mTextPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);

		mPaint.setAntiAlias(false);
		paintBackground.setColor(Color.WHITE);
		paintBackground.setAntiAlias(false);

		// Both start times anchor the time-based angles; setting them to now makes both angles
		// start at zero.
		mStartTime = SystemClock.elapsedRealtime();
		mStartTimeForY = SystemClock.elapsedRealtime();
	}

	/**
	 * Returns seven resource ids, six faces then the background; a name matching neither branch
	 * leaves all seven as zero.
	 */
	public static int[] getThemeImagesByName(String themeName) {
		int[] cubeThemeFaces = new int[7];
		if (themeName.equals("glowborder")) {
			for (int i = 0; i < 6; i++) {
				cubeThemeFaces[i] = R.drawable.glowbordergreen;
			}
			cubeThemeFaces[6] = R.drawable.blackminibox;
		}
		if (themeName.equals("fish")) {
			for (int i = 0; i < 6; i++) {
				cubeThemeFaces[i] = R.drawable.smartcubeimage_face1;
			}
			cubeThemeFaces[6] = R.drawable.smartcubeimage_face7;
		}
		return cubeThemeFaces;
	}

	private long mStartTime;
	private long mStartTimeForY;
	Bitmap bitmapLoading;

	public static final int TOUCH_INTERVAL = 100;

	/**
	 * Per-move change of xScale during a pinch.
	 */
	public static final float ZOOM = 0.01f;
	/**
	 * xScale stays below MAX_SCALE while growing and above MIN_SCALE while shrinking; GROW and
	 * SHRINK are the pinch mode values, and −1 marks no change.
	 */
	public static final float MAX_SCALE = 1.2f;
	public static final float MIN_SCALE = 0.8f;
	public static final int DURATION = 100;
	public static final int GROW = 0;
	public static final int SHRINK = 1;

	/**
	 * Horizontal scroll in pixels, kept between −screenWidth and 0; drawBackground shifts the
	 * tiles by it.
	 */
	int offsetX;

	int sagUstxTemp = -10000;
	int sagUstyTemp = -10000;
	int sagAltxTemp = -10000;
	int sagAltyTemp = -10000;

	int solUstxTemp = -10000;
	int solUstyTemp = -10000;
	int solAltxTemp = -10000;
	int solAltyTemp = -10000;

	/**
	 * Screen bands derived from the size; see the computation in onSurfaceChanged.
	 */
	int altbolge1Y;
	int ortabolgeY;
	int ustbolge1Y;
	int ustbolgeToplam;

	private Paint.FontMetrics mFontMetrics;
	private final Paint mPaint = new Paint();
	private final Paint paintBackground = new Paint();
	private final Paint mTextPaint = new Paint();
	private final Paint paintFps = new Paint();

	/**
	 * Draws each face's number near its top-left corner.
	 */
	boolean isFaceNumbersVisible = false;

	boolean isMultiTouchZoomEnabled = true;
	boolean isYRotSpinningEnabled = false;
	boolean isThemeVisible = true;

	// X1Y1X2Y2
	float multiTouch1x = -1;
	float multiTouch1y = -1;
	float multiTouch2x = -1;
	float multiTouch2y = -1;

	long mLastGestureTime;

	/**
	 * Pointer positions from the latest move; distPre is the previous pinch distance, and the sign
	 * of distDelta picks grow or shrink.
	 */
	float xPre;
	float yPre;

	float xCur;
	float yCur;

	float xSec;
	float ySec;
	float distCur;
	float distPre;
	float distDelta;
	boolean enlargeWithAnimation;

	/**
	 * Compounding factor applied to cubeFacePixel on each pinch move; it is reset to 1 whenever
	 * the pinch changes direction.
	 */
	float xScale = 1.0f;
	float yScale = 1.0f;

	int mTouchSlop;

	/**
	 * True while a finger drags on the cube; calculate3dCube then leaves xrot and yrot as the drag
	 * set them. It is cleared by ACTION_UP or by scrolling off the cube, both of which re-base the
	 * start times.
	 */
	boolean scrollCubeEnabled = false;
	/**
	 * Angles at the last drag step, used to re-base the time anchors so automatic rotation resumes
	 * without a jump.
	 */
	float oldXrot = 0;
	float oldYrot = 0;

	/**
	 * Handles double taps, scrolls and flings forwarded from onTouchEvent through
	 * mGestureDetector.
	 */
	class CustomSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			int doubleTappedPointX = (int) e.getX();
			int doubleTappedPointY = (int) e.getY();
			// Hit test against the depth-sorted visible faces; returns a zero-based face index or
			// −1.
			int tappedInWhichFaceId = tappedInWhichFace(doubleTappedPointX,
					doubleTappedPointY);
			if (tappedInWhichFaceId >= 0) {
				// isPreview returns false, so any tap on a face opens the editor with its index as
				// "faceId".
				if (!isPreview()) {
					logCustom("CubeEngine.this.isPreview()=false");
					Intent detailIntent = new Intent(context,
							CubeFaceActivity.class);

					detailIntent.putExtra("faceId", tappedInWhichFaceId);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// Starting an activity from a context that is not an activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(detailIntent);
				}

				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			int eventGetX = 1;
			int eventGetY = 1;

			try {
				eventGetX = (int) e2.getX();
				eventGetY = (int) e2.getY();
			} catch (Exception e) {

			}

			// distanceX is the previous x minus the current x, so subtracting it follows the
			// finger: a 30 px drag to the right raises offsetX by 30 before clamping.
			if (isOnOffsetsChangedBuggy || isActivity) {

				offsetX = (int) (offsetX - distanceX);

				// Keeps offsetX in [−screenWidth, 0], so mOffset = −offsetX / screenWidth stays in
				// [0, 1]; for example, width 480 and offsetX −240 give 0.5.
				if (offsetX < -screenWidth * 1f) {
					offsetX = (int) (-screenWidth * 1f);
				}
				if (offsetX > 0) {
					offsetX = 0;
				}

				float offsetPos = (float) offsetX / screenWidth;
				mOffset = -offsetPos;
			}

			// Only drags on the cube rotate it, and they cancel any fling spin in progress.
			boolean isTappedInCube = isTappedInCube(eventGetX, eventGetY);
			if (isTappedInCube) {
				flipSpinRotationSpeedXROT = 0;
				userInteractionStartTime = SystemClock.elapsedRealtime();

				scrollCubeEnabled = true;

				// Past a quarter turn about Y the cube is facing the other way, so the vertical
				// drag direction is inverted to keep the face following the finger; 100 px of drag
				// is 1 rad.
				if (Math.cos(yrot) < 0) {
					xrot += distanceY / 100;
				} else {
					xrot -= distanceY / 100;
				}

				oldXrot = xrot;

				if (isYRotSpinningEnabled) {
					flipSpinRotationSpeedYROT = 0;
					yrot -= distanceX / 100;
					oldYrot = yrot;
				}

			} else {
				// Leaving the cube while a drag was active resumes automatic rotation from the
				// dragged angles.
				if (scrollCubeEnabled) {
					// resume automatic rotation from the current angles
					long newTimerDifference = (long) (oldXrot / (rotationSpeed / 5000f));
					// Inverts xrot = (elapsed / 10) × speed / 5000: at speed 20 with oldXrot = 1
					// rad, 1 / 0.004 = 250 ticks, so mStartTime = now − 2500 ms and the next frame
					// computes 1 rad again.
					long now = SystemClock.elapsedRealtime();
					mStartTime = now - (10 * newTimerDifference);

					newTimerDifference = (long) (oldYrot / (rotationSpeed / 5000f));
					mStartTimeForY = now - (10 * newTimerDifference);

					scrollCubeEnabled = false;
				}

			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * Starts a decaying spin when a quick swipe begins or ends on the cube; returns whether a
		 * spin was started.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isFlipOver = false;
			// GestureDetector can pass a null first event, so there is nothing to measure.
			if (e1 == null || e2 == null) {
				return isFlipOver;
			}

			int eventGetX = 1;
			int eventGetY = 1;
			int eventGetX2 = 1;
			int eventGetY2 = 1;

			try {
				eventGetX = (int) e1.getX();
				eventGetY = (int) e1.getY();
				eventGetX2 = (int) e2.getX();
				eventGetY2 = (int) e2.getY();
			} catch (Exception e2ex) {

			}

			boolean isTappedInCube = isTappedInCube(eventGetX, eventGetY)
					|| isTappedInCube(eventGetX2, eventGetY2);
			if (isTappedInCube) {
				float distx = e2.getRawX() - e1.getRawX();
				float disty = e2.getRawY() - e1.getRawY();

				// Minimum swipe length, one third of the face size; 200 px faces need about 66 px.
				int goalwidth = cubeFacePixel / 3;

				// A vertical flip needs less than 100 px of sideways travel; its direction depends
				// on the swipe sign and on which way the cube faces about Y.
				if (Math.abs(distx) < 100) {
					// XROT Flipping
					if (disty > goalwidth) {
						if (Math.cos(yrot) > 0) {
							flipSpinRotationSpeedXROT = -60;
							// Shifting the time anchor by s² × 10 / 2 ms offsets the s² / 2 term
							// that calculate3dCube applies while s counts one per frame toward
							// zero. The angle therefore starts near its old value and eases
							// through an extra 1800 ticks in the swipe's direction; at speed 20
							// that is 7.2 rad.
							mStartTime -= (flipSpinRotationSpeedXROT * flipSpinRotationSpeedXROT * 10) / 2;
						} else {
							flipSpinRotationSpeedXROT = 60;
							mStartTime += (flipSpinRotationSpeedXROT * flipSpinRotationSpeedXROT * 10) / 2;
						}
						isFlipOver = true;
					} else if (disty < -goalwidth) {
						if (Math.cos(yrot) > 0) {
							flipSpinRotationSpeedXROT = 60;
							mStartTime += (flipSpinRotationSpeedXROT * flipSpinRotationSpeedXROT * 10) / 2;
						} else {
							flipSpinRotationSpeedXROT = -60;
							mStartTime -= (flipSpinRotationSpeedXROT * flipSpinRotationSpeedXROT * 10) / 2;
						}

						isFlipOver = true;
					}
				}

				// A horizontal spin is tried only when no vertical flip started and Y spinning is
				// on.
				if (isFlipOver == false && isYRotSpinningEnabled) {
					if (Math.abs(disty) < 100) {
						// YROT Flipping
						if (distx > goalwidth) {
							flipSpinRotationSpeedYROT = -60;
							mStartTimeForY -= (flipSpinRotationSpeedYROT * flipSpinRotationSpeedYROT * 10) / 2;
							isFlipOver = true;
						} else if (distx < -goalwidth) {
							flipSpinRotationSpeedYROT = 60;
							mStartTimeForY += (flipSpinRotationSpeedYROT * flipSpinRotationSpeedYROT * 10) / 2;

							isFlipOver = true;
						}
					}
				}

			}

			return isFlipOver;
		}

		private boolean isPreview() {
			return false;
		}

	}

	/**
	 * Must run before onDestroy, which unregisters the receiver registered here.
	 */
	public void onCreate() {
		logCustom(" onCreate()");

		myBroadcastReceiver = new MyBroadcastReceiver();

		// Only senders that hold this app's signature permission reach the receiver.
		this.context.registerReceiver(this.myBroadcastReceiver,
				new IntentFilter(Constants.INTENTFILTER_SETTINGS_CONTROL),
				context.getPackageName() + ".permission.SETTINGS_CONTROL", null);

		// The settings cube ignores stored preferences; otherwise all stored keys are applied in
		// the background.
		if (isSettingsCube) {
			loadSettingsCube();
		} else {
			refreshAllCubeSettings();
		}
	}

	/**
	 * Fixed look: opaque black background, 300 px faces, Y spin at speed 1, centred on the screen,
	 * with every face showing the same loading bitmap and no text.
	 */
	public void loadSettingsCube() {

		isCubeTransparent = false;
		isBackgroundBitmapVisible = false;
		colorBackground = Color.BLACK;
		cubeFacePixel = 300;

		isMultiTouchZoomEnabled = false;
		isFaceNumbersVisible = false;
		isYRotSpinningEnabled = true;
		rotationSpeed = 1;

		// Falls back to 480 by 800 when no surface size is known yet, so the centre is still on
		// screen.
		if (screenWidth == 0) {
			screenWidth = 480;
		}

		cubePositionX = screenWidth / 2;

		if (screenHeight == 0) {
			screenHeight = 800;
		}

		cubePositionY = screenHeight / 2;

		Bitmap bitmapLoading = SmartCubeHelper.getBitmapFromResource(context,
				R.drawable.settings_cube_load);

		for (int i = 1; i < 7; i++) {
			cubeSurfaces[i - 1].setBitmap(bitmapLoading);
			cubeSurfaces[i - 1].setBitmapVisible(true);
			cubeSurfaces[i - 1].setColor(Color.GREEN);
			cubeSurfaces[i - 1].setTextColor(Color.MAGENTA);

			cubeSurfaces[i - 1].setDateVisible(false);
			cubeSurfaces[i - 1].setTimeVisible(false);
			cubeSurfaces[i - 1].setNoteVisible(false);
			cubeSurfaces[i - 1].setNoteText("");

		}

	}

	/**
	 * Reapplies every stored key in the background; an exception from execute is swallowed.
	 */
	public void refreshAllCubeSettings() {
		try {
			new RefreshCubeTask().execute(0);
		} catch (Exception e) {

		}
	}

	/**
	 * Snapshots the key set and feeds each key to processSharedPreferences off the UI thread, so
	 * face images are decoded there.
	 */
	private class RefreshCubeTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... dummyInt) {

			Object[] mPrefsKeySet = mPrefs.getAll().keySet().toArray();
			for (int i = 0; i < mPrefsKeySet.length; i++) {
				processSharedPreferences(mPrefs,
						mPrefsKeySet[i].toString());

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Stops both repeating callbacks before dropping the receiver. Unregistering a receiver that
	 * was never registered throws, so onCreate must have run.
	 */
	public void onDestroy() {

		logCustom(" onDestroy()");
		mHandler.removeCallbacks(mDrawCube);
		handlerWidget.removeCallbacks(runnableWidget);
		context.unregisterReceiver(myBroadcastReceiver);

	}

	/**
	 * On show, the detector is rebuilt, the first frame is posted, the size is read and then the
	 * cube is positioned. The size must come first because positions are percentages of it. The
	 * widget timer then starts after 1 s, and the host starts listening; on hide, everything is
	 * stopped.
	 */
	public void onVisibilityChanged(boolean isVisible, SurfaceHolder mSurfaceHolder) {
		mVisible = isVisible;
		logCustom("onVisibilityChanged isVisible=" + isVisible + " isActivity=" + isActivity);
		if (isVisible) {
			mGestureDetector = new GestureDetector(context,
					new CustomSimpleOnGestureListener());
			mHandler.postDelayed(mDrawCube, 4);
			calculateScreenResulotion(mSurfaceHolder);
			calculateCubePositions();

			handlerWidget.postDelayed(runnableWidget, 1000);

			try {
				mAppWidgetHost.startListening();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mAppWidgetHost.stopListening();
			mHandler.removeCallbacks(mDrawCube);
			handlerWidget.removeCallbacks(runnableWidget);
		}
	}

	/**
	 * Same bookkeeping as calculateScreenResulotion but from the given size, followed by
	 * repositioning the cube.
	 */
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		logCustom("onSurfaceChanged format:" + format + " height:" + height + " width:"
				+ width);

		screenHeight = height;
		screenWidth = width;

		// A 480 by 800 screen gives ustbolgeToplam = 160 and altbolge1Y = 640, bounding a square
		// band of screen width centred vertically.
		ustbolgeToplam = (screenHeight - screenWidth) / 2;
		ustbolge1Y = 60;
		ortabolgeY = ustbolgeToplam;
		altbolge1Y = ortabolgeY + screenWidth;

		mCenterX = width / 2.0f;
		mCenterY = height / 2.0f;
		calculateCubePositions();
	}

	public void calculateScreenResulotion(
			SurfaceHolder mSurfaceHolder) {
		// Reads the current surface frame, so it can be called before onSurfaceChanged has run.
		Rect rectScreen = mSurfaceHolder.getSurfaceFrame();
		screenHeight = rectScreen.height();
		screenWidth = rectScreen.width();

		ustbolgeToplam = (screenHeight - screenWidth) / 2;
		ustbolge1Y = 60;
		ortabolgeY = ustbolgeToplam;
		altbolge1Y = ortabolgeY + screenWidth;

		mCenterX = rectScreen.width() / 2.0f;
		mCenterY = rectScreen.height() / 2.0f;

	}

	/**
	 * Converts the stored position percentages into pixels; a negative stored value means centre
	 * (50), so 75 on a 480 px width gives 360.
	 */
	public void calculateCubePositions() {
		if (screenWidth == 0) {
			screenWidth = 480;
		}
		if (screenHeight == 0) {
			screenHeight = 800;
		}

		int tempCubePositionX = mPrefs.getInt("key_preference_cube_positionx",
				Constants.key_preference_cube_positionx);
		if (tempCubePositionX < 0) {
			tempCubePositionX = 50;
		}
		cubePositionX = (int) (screenWidth * (tempCubePositionX / 100f));

		int tempCubePositionY = mPrefs.getInt("key_preference_cube_positiony",
				Constants.key_preference_cube_positiony);
		if (tempCubePositionY < 0) {
			tempCubePositionY = 50;
		}
		cubePositionY = (int) (screenHeight * (tempCubePositionY / 100f));

		// garanti
		if (cubePositionX < 0 || cubePositionX > screenWidth) {
			// Out-of-range percentages fall back to three quarters of each axis. This uses
			// mCenterX and mCenterY, which stay zero until a size method has run.
			cubePositionX = (int) (mCenterX + (mCenterX / 2));

		}
		if (cubePositionY < 0 || cubePositionY > screenHeight) {
			cubePositionY = (int) (mCenterY + (mCenterY / 2));
		}
	}

	/**
	 * One projected corner: x and y are screen offsets from the cube centre, and z is the rotated
	 * depth, larger meaning nearer the viewer.
	 */
	class CustomPoint {
		float z;
		float x;
		float y;

		public CustomPoint(float x, float y, float z) {
			this.z = z;

			this.x = x;

			this.y = y;
		}
	}

	int bugFixDownCounter = 0;
	CustomPoint[] cpoints;

	/**
	 * Reused for every face in drawSurface, with setPolyToPoly replacing its contents each time.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix enlargeAnimationMatrix = new Matrix();

	/**
	 * Corners of the flat face square in the order (0,0), (0,F), (F,F), (F,0), taken from
	 * fixedCubeFacePixel when the object is created. The first corner index in each
	 * cubeSurfacePoints row receives the image's top-left.
	 */
	float[] fixedSrcSurfacePoints = { 0, 0, 0, fixedCubeFacePixel + 0,
			fixedCubeFacePixel, fixedCubeFacePixel, fixedCubeFacePixel, 0 };

	/**
	 * One row per face, with face number = row + 1, listing indices into cpoints. Corners 0–3 lie
	 * at model z = −p and 4–7 at z = +p, so the first row is the z = −p face and the third the z =
	 * +p face.
	 */
	int[][] cubeSurfacePoints = {

	{ 3, 0, 1, 2 },

	{ 7, 3, 2, 6 },

	{ 4, 7, 6, 5 },

	{ 0, 4, 5, 1 },

	{ 4, 0, 3, 7 },

	{ 6, 2, 1, 5 }

	};

	/**
	 * Maps each face's depth sum to its face number; the vector holds the keys for sorting and is
	 * refilled every frame.
	 */
	Hashtable<Float, Integer> hashtableForVisibilitySorting = new Hashtable<Float, Integer>();
	Vector<Float> vektorForVisibilitySorting = new Vector<Float>(
			hashtableForVisibilitySorting.keySet());

	/**
	 * Face numbers 1–6 ordered nearest first; index 0 is drawn last and tested first for taps, and
	 * zero entries mean not yet computed.
	 */
	int[] visibleFaces = new int[6];

	/**
	 * Tiles the background horizontally across screenWidth + |offsetX| pixels, shifted by offsetX,
	 * with extra rows below the first. For example, a 480 px tile with offsetX −240 is drawn at
	 * −240 and 240. Without a visible bitmap the colour is filled instead.
	 */
	void drawBackground(Canvas c) {
		if (isBackgroundBitmapVisible) {
			if (Bitmap_Background != null) {
				c.save();
				c.translate(0, 0);

				int bitmapWidthInt = Bitmap_Background.getWidth();
				int bitmapHeightInt = Bitmap_Background.getHeight();

				for (int w = 0; w < screenWidth
						+ Math.abs(offsetX); w = w
						+ bitmapWidthInt) {
					c.drawBitmap(Bitmap_Background, w + offsetX, 0, paintBackground);
					for (int h = bitmapHeightInt; h < screenHeight; h = h
							+ bitmapHeightInt) {
						c.drawBitmap(Bitmap_Background, w + offsetX, h, paintBackground);
					}
				}

				c.restore();

			} else {
				c.drawColor(colorBackground);
			}
		} else {
			c.drawColor(colorBackground);
		}

	}
	/**
	 * Locks the canvas, draws background then cube, and posts the result. The finally block
	 * ensures a locked canvas is always posted even if drawing throws.
	 */
	void drawFrame(SurfaceHolder mSurfaceHolder) {
		final SurfaceHolder holder = mSurfaceHolder;

		Canvas c = null;
		try {
			c = holder.lockCanvas();
			if (c != null) {
				long duration = SystemClock.elapsedRealtime();

				long latency = SystemClock.elapsedRealtime() - timeForHandlerLatencyFinished;

				drawBackground(c);

				drawCube(c);
			} else {
				Log.d(Constants.LOG_TAG, "-------------------c is null");
			}

		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
		timeForHandlerLatencyFinished = SystemClock.elapsedRealtime();
		// Remove the drawCube callbacks and schedule a new one, if
		// the wallpaper is still visible.
		mHandler.removeCallbacks(mDrawCube);
		// Removing before reposting keeps at most one pending frame callback; a hidden surface
		// stops the loop here.
		if (mVisible) {
			mHandler.postDelayed(mDrawCube, 4);
		}
	}

	/**
	 * Geometry is recomputed first, then the canvas is moved to the cube centre because the
	 * projected corners are relative to it. Faces are painted far to near so the nearest covers
	 * the others.
	 */
	void drawCube(Canvas c) {
		calculate3dCube();

		c.save();
		c.translate(cubePositionX, cubePositionY);

		if (isCubeTransparent) {
			drawSurface(c, visibleFaces[5]);
			drawSurface(c, visibleFaces[4]);
			drawSurface(c, visibleFaces[3]);
		}

		drawSurface(c, visibleFaces[2]);
		drawSurface(c, visibleFaces[1]);
		drawSurface(c, visibleFaces[0]);

		c.restore();
	}

	/**
	 * Every 100 frames, the rate is 100 frames over the elapsed seconds, that is 100000 / ms: 100
	 * frames in 2500 ms show 40.
	 */
	private void drawCountFps(Canvas canvas) {

		countFps += 1;
		if (timeFps == 0) {
			timeFps = SystemClock.elapsedRealtime();
		}

		if (countFps >= 100) {
			float timeDifferenceFps = SystemClock.elapsedRealtime() - timeFps;
			fpsToShow = 100000f / timeDifferenceFps;
			countFps = 0;
			timeFps = SystemClock.elapsedRealtime();
		}

		canvas.drawText("FPS: " + fpsToShow, 200, 200, paintFps);

	}

	Calendar calendar;

	/**
	 * Remaining fling spin per axis; calculate3dCube moves it one step toward zero each frame.
	 */
	long flipSpinRotationSpeedXROT = 0;
	long flipSpinRotationSpeedYROT = 0;
	float hizlananRotationSpeed = 0;
	float speedForYRot = 1;
	float speedForXRot = 1;
	float yrot = 0;
	float zeroTo180 = 0;
	int animationCounter = 0;

	/**
	 * Produces the angles, the eight projected corners and the depth-sorted visibleFaces that
	 * drawCube, drawSurface and the hit tests consume.
	 */
	public void calculate3dCube() {

		long now = SystemClock.elapsedRealtime();

		long timeDifference = now - mStartTime;
		long timeDifferenceForY = now - mStartTimeForY;

		// One tick per 10 ms. The angle is ticks × speed / 5000 radians, so speed 20 turns 0.4 rad
		// per second, about 15.7 s per full turn. The remainder of a negative counter is negative,
		// so angles lie between −2π and 2π.
		timeDifference = (timeDifference / 10);

		timeDifferenceForY = (timeDifferenceForY / 10);

		// While dragging, the angles set by the finger are kept.
		if (!scrollCubeEnabled) {
			long customCounter = 0;
			if (flipSpinRotationSpeedXROT > 0) {
				flipSpinRotationSpeedXROT--;
				customCounter = timeDifference + (flipSpinRotationSpeedXROT
						* flipSpinRotationSpeedXROT / 2);

			} else if (flipSpinRotationSpeedXROT < 0) {
				flipSpinRotationSpeedXROT++;
				customCounter = timeDifference - (flipSpinRotationSpeedXROT
						* flipSpinRotationSpeedXROT / 2);

			} else if (flipSpinRotationSpeedXROT == 0) {
				customCounter = timeDifference;
			}

			// increment rotation according to user settings, kept within one turn
			xrot = (float) (customCounter * (rotationSpeed / 5000d) % (2 * Math.PI));

			if (isYRotSpinningEnabled) {
				long customCounterYROT = 0;

				if (flipSpinRotationSpeedYROT > 0) {
					flipSpinRotationSpeedYROT--;
					customCounterYROT = timeDifferenceForY + (flipSpinRotationSpeedYROT
							* flipSpinRotationSpeedYROT / 2);
				} else if (flipSpinRotationSpeedYROT < 0) {
					flipSpinRotationSpeedYROT++;
					customCounterYROT = timeDifferenceForY - (flipSpinRotationSpeedYROT
							* flipSpinRotationSpeedYROT / 2);

				} else if (flipSpinRotationSpeedYROT == 0) {
					customCounterYROT = timeDifferenceForY;
				}

				// increment rotation according to user settings, kept within one turn
				yrot = (float) (customCounterYROT * (rotationSpeed / 5000d) % (2 * Math.PI));

			} else {
				// Without Y spinning, the Y angle follows the page offset instead of time.
				yrot = (0.5f - mOffset) * 2;
			}
		}

		double mathSinXrot = Math.sin(xrot);
		double mathCosXrot = Math.cos(xrot);
		double mathSinYrot = Math.sin(yrot);
		double mathCosYrot = Math.cos(yrot);

		// The model half-edge is 2F. With no rotation, the near face has depth +2F and divisor 4 −
		// 1 = 3, while the far face has divisor 5. With F = 200, the near face projects 267 px
		// wide and the far one 160 px.
		int p3d = 2 * cubeFacePixel;

		// the eight corners of the cube
		cpoints[0] = calculate3DPoints(-p3d, -p3d, -p3d, mathSinXrot, mathCosXrot,
				mathSinYrot, mathCosYrot);
		cpoints[1] = calculate3DPoints(p3d, -p3d, -p3d, mathSinXrot, mathCosXrot,
				mathSinYrot, mathCosYrot);
		cpoints[2] = calculate3DPoints(p3d, p3d, -p3d, mathSinXrot, mathCosXrot, mathSinYrot,
				mathCosYrot);
		cpoints[3] = calculate3DPoints(-p3d, p3d, -p3d, mathSinXrot, mathCosXrot, mathSinYrot,
				mathCosYrot);
		cpoints[4] = calculate3DPoints(-p3d, -p3d, p3d, mathSinXrot, mathCosXrot, mathSinYrot,
				mathCosYrot);
		cpoints[5] = calculate3DPoints(p3d, -p3d, p3d, mathSinXrot, mathCosXrot, mathSinYrot,
				mathCosYrot);
		cpoints[6] = calculate3DPoints(p3d, p3d, p3d, mathSinXrot, mathCosXrot, mathSinYrot,
				mathCosYrot);
		cpoints[7] = calculate3DPoints(-p3d, p3d, p3d, mathSinXrot, mathCosXrot, mathSinYrot,
				mathCosYrot);

		// Depth sums can tie, for instance the four side faces when unrotated; nextUp moves a key
		// to the next larger float until it is unique, so all six faces survive. Sorting the keys
		// in descending order puts the nearest face first.
		hashtableForVisibilitySorting.clear();

		for (int i = 0; i < 6; i++) {
			float calculatedZvalue = calculateSurfaceZvalues(i);
			Integer IntegerObject = hashtableForVisibilitySorting
					.get(calculatedZvalue);

			// keep the keys unique so that no face is lost
			while (IntegerObject != null) {
				calculatedZvalue = Math.nextUp(calculatedZvalue);
				IntegerObject = hashtableForVisibilitySorting.get(calculatedZvalue);
			}

			hashtableForVisibilitySorting.put(calculatedZvalue, i + 1);

		}

		vektorForVisibilitySorting.clear();
		vektorForVisibilitySorting.addAll(hashtableForVisibilitySorting.keySet());
		Collections.sort(vektorForVisibilitySorting,
				Collections.reverseOrder());

		// Only the three nearest faces are kept unless the cube is transparent, when all six are.
		int numberOfVisibleFaces = 2;
		if (isCubeTransparent) {
			numberOfVisibleFaces = 5;
		}
		for (int i = numberOfVisibleFaces; i >= 0; i--) {
			visibleFaces[i] = hashtableForVisibilitySorting
					.get(vektorForVisibilitySorting.get(i));
		}

	}

	float calculate3DPoints_newy1;
	float calculate3DPoints_newz1;
	float calculate3DPoints_newx1;
	float calculate3DPoints_startX;
	float calculate3DPoints_startY;

	/**
	 * Uses the member fields as scratch storage and returns a new CustomPoint. The divisor 4 − z /
	 * (2F) shrinks far points and enlarges near ones.
	 */
	public CustomPoint calculate3DPoints(int x1, int y1, int z1,
			double mathSinXrot, double mathCosXrot, double mathSinYrot,
			double mathCosYrot) {
		// rotate around the X axis, then the Y axis, then project
		calculate3DPoints_newy1 = (float) ((z1 * mathSinXrot) + (y1 * mathCosXrot));
		calculate3DPoints_newz1 = (float) ((z1 * mathCosXrot) - (y1 * mathSinXrot));
		calculate3DPoints_newx1 = (float) ((calculate3DPoints_newz1 * mathSinYrot) + (x1 * mathCosYrot));
		calculate3DPoints_newz1 = (float) ((calculate3DPoints_newz1 * mathCosYrot) - (x1 * mathSinYrot));

		calculate3DPoints_startX = calculate3DPoints_newx1
				/ (4f - (calculate3DPoints_newz1 / (2 * cubeFacePixel)));
		calculate3DPoints_startY = calculate3DPoints_newy1
				/ (4f - (calculate3DPoints_newz1 / (2 * cubeFacePixel)));

		return new CustomPoint(calculate3DPoints_startX, calculate3DPoints_startY,
				calculate3DPoints_newz1);

	}

	/**
	 * The sum of the four corner depths is used only as an ordering key for the face.
	 */
	public float calculateSurfaceZvalues(int surfaceNo) {
		return cpoints[cubeSurfacePoints[surfaceNo][0]].z
				+ cpoints[cubeSurfacePoints[surfaceNo][1]].z
				+ cpoints[cubeSurfacePoints[surfaceNo][2]].z
				+ cpoints[cubeSurfacePoints[surfaceNo][3]].z;
	}

	/**
	 * Short date and time formats for the default locale, captured when the object is created.
	 */
	DateFormat dateFormatDate = DateFormat
			.getDateInstance(DateFormat.SHORT);
	DateFormat dateFormatTime = DateFormat
			.getTimeInstance(DateFormat.SHORT);

	/**
	 * A fresh Calendar on each call, so the text shows the current moment.
	 */
	private String getDateString() {

		calendar = Calendar.getInstance();
		return dateFormatDate.format(calendar.getTime());

	}

	private String getTimeString() {
		calendar = Calendar.getInstance();
		return dateFormatTime.format(calendar.getTime());
	}

	/**
	 * Draws a face into the flat F by F space without the widget bitmap or loading placeholder.
	 * Text priority is time, then date, then note.
	 */
	private void drawCubeSurfaceToMutableImage(Canvas canvas, int surfaceNo) {

		Bitmap surfaceBitmap = null;
		CubeSurface localCubeSurface = cubeSurfaces[surfaceNo - 1];
		if (localCubeSurface.isBitmapVisible()) {
			surfaceBitmap = localCubeSurface.getBitmap();
		}

		if (surfaceBitmap != null) {
			canvas.drawBitmap(surfaceBitmap, 0, 0, mPaint);
		} else {
			// setColor also sets the alpha; the cube's opacity is put back after it.
			int alpha = mPaint.getAlpha();
			// Color.argb values carry alpha, so the cube-wide alpha from the transparency
			// preference is restored after setColor.
			mPaint.setColor(localCubeSurface.getColor());
			mPaint.setAlpha(alpha);
			mPaint.setStyle(Paint.Style.FILL);

			canvas.drawRect(0, 0, fixedCubeFacePixel, fixedCubeFacePixel, mPaint);
		}

		String faceText = "";
		if (localCubeSurface.isTimeVisible()) {
			faceText = getTimeString();
		} else if (localCubeSurface.isDateVisible()) {
			faceText = getDateString();
		} else if (localCubeSurface.isNoteVisible()) {
			faceText = localCubeSurface.getNoteText();
		}

		if (localCubeSurface.isNoteVisible() || localCubeSurface.isTimeVisible()
				|| localCubeSurface.isDateVisible()) {
			// determine the optimal size for text

			fontTextSize = getOptimumFontTextSize(faceText, fixedCubeFacePixel,
					fontTextSize);
			// fontTextSize persists, so each search starts from the last size found.
			mTextPaint.setTextSize(fontTextSize);

			mTextPaint.setColor(localCubeSurface.getTextColor());
			float textwidth = mTextPaint.measureText(faceText);
			int textwidthInt = (int) Math.ceil(textwidth);

			float x = ((fixedCubeFacePixel - textwidthInt) / 2);
			float y = (fixedCubeFacePixel / 2
					- ((mTextPaint.ascent() + mTextPaint.descent()) / 2));

			canvas.drawText(faceText, x, y, mTextPaint);

		}

		if (isFaceNumbersVisible) {
			fontTextSize = getOptimumFontTextSize("000", fixedCubeFacePixel,
					fontTextSize);
			mTextPaint.setTextSize(fontTextSize);

			canvas.drawText("" + surfaceNo, 5, -mTextPaint.ascent(), mTextPaint);
		}

	}

	/**
	 * Draws one face in flat coordinates: a live widget bitmap wins over the face image, the image
	 * (or the loading placeholder) wins over a filled colour, and text and the face number go on
	 * top.
	 */
	private void drawCubeSurface(Canvas canvas, int surfaceNo) {

		Bitmap surfaceBitmap = null;
		Bitmap widgetBitmap = null;

		CubeSurface localCubeSurface = cubeSurfaces[surfaceNo - 1];
		widgetBitmap = localCubeSurface.getBitmapWidget();
		if (localCubeSurface.isWidgetEnabled()
				&& widgetBitmap != null && !widgetBitmap.isRecycled()) {
			canvas.drawBitmap(widgetBitmap, 0, 0, mPaint);

		} else if (localCubeSurface.isBitmapVisible()) {
			surfaceBitmap = localCubeSurface.getBitmap();
			if (surfaceBitmap != null) {
				canvas.drawBitmap(surfaceBitmap, 0, 0, mPaint);
			} else {
				canvas.drawBitmap(bitmapLoading, 0, 0, mPaint);
			}

		} else {
			// setColor also sets the alpha; the cube's opacity is put back after it.
			int alpha = mPaint.getAlpha();
			// The cube-wide alpha is saved and restored around setColor, so colour faces keep the
			// chosen opacity.
			mPaint.setColor(localCubeSurface.getColor());
			mPaint.setAlpha(alpha);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, fixedCubeFacePixel, fixedCubeFacePixel, mPaint);
		}

		if (localCubeSurface.isNoteVisible() || localCubeSurface.isTimeVisible()
				|| localCubeSurface.isDateVisible()) {
			String faceText = "";
			if (localCubeSurface.isTimeVisible()) {
				faceText = getTimeString();
			} else if (localCubeSurface.isDateVisible()) {
				faceText = getDateString();
			} else if (localCubeSurface.isNoteVisible()) {
				faceText = localCubeSurface.getNoteText();
			}

			// determine the optimal size for text

			fontTextSize = getOptimumFontTextSize(faceText, fixedCubeFacePixel,
					fontTextSize);
			// Text priority is time, then date, then note.
			mTextPaint.setTextSize(fontTextSize);

			mTextPaint.setColor(localCubeSurface.getTextColor());
			float textwidth = mTextPaint.measureText(faceText);
			int textwidthInt = (int) Math.ceil(textwidth);

			// Horizontal centring uses integer pixels: 141 px of text on a 200 px face starts at
			// 29. Because ascent is negative, subtracting half of ascent + descent centres the
			// glyphs vertically; ascent −20 and descent 5 give y = 107.5.
			float x = ((fixedCubeFacePixel - textwidthInt) / 2);
			float y = (fixedCubeFacePixel / 2
					- ((mTextPaint.ascent() + mTextPaint.descent()) / 2));

			// From API 17 on, text is drawn along a straight 200 px path starting at the same
			// point instead of with drawText.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				canvas.drawText(faceText, x, y, mTextPaint);
			} else {
				Path path = new Path();
				path.moveTo(x, y); // used for first point
				path.lineTo(200 + x, y);
				canvas.drawTextOnPath(faceText, path, 0, 0, mTextPaint);
			}

		}

		if (isFaceNumbersVisible) {
			fontTextSize = getOptimumFontTextSize("000", fixedCubeFacePixel,
					fontTextSize);
			mTextPaint.setTextSize(fontTextSize);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				canvas.drawText("" + surfaceNo, 5, -mTextPaint.ascent(), mTextPaint);
			} else {
				Path path = new Path();
				path.moveTo(5, -mTextPaint.ascent());
				path.lineTo(105, -mTextPaint.ascent());
				canvas.drawTextOnPath("" + surfaceNo, path, 0, 0, mTextPaint);
			}
		}

	}

	int fontTextSize = 18;

	/**
	 * Searches recursively for a size that leaves 10 to 60 px of spare width: text too wide drops
	 * 8 points, text too narrow gains 1. Sizes outside 3 to 64 return the nearest bound without
	 * measuring. For example, 150 px of text at size 18 on a 200 px face leaves 50 and keeps 18.
	 */
	public int getOptimumFontTextSize(String myText, int totalWidthPixel,
			int fontsize) {

		if (fontsize < 3) {
			return 3;

		}
		if (fontsize > 64) {
			return 64;

		}

		try {
			mTextPaint.setTextSize(fontsize);
			float textwidth = mTextPaint.measureText(myText);
			int fark = (int) (totalWidthPixel - textwidth);
			if (fark >= 10 && fark <= 60) {
				return fontsize;
			} else if (fark < 10) {
				fontsize = fontsize - 8;
				return getOptimumFontTextSize(myText, totalWidthPixel, fontsize);
			} else if (fark > 60) {
				fontsize = fontsize + 1;
				return getOptimumFontTextSize(myText, totalWidthPixel, fontsize);
			}
		} catch (Exception e) {
			// If measuring throws, the current size is returned unchanged.
			return fontsize;
		}

		return fontsize;

	}

	/**
	 * surfaceno is 1-based; values below 1, such as an unset visibleFaces entry, draw nothing.
	 */
	public void drawSurface(Canvas c, int surfaceno) {
		if (surfaceno >= 1) {

			// Projected corners in the same order as fixedSrcSurfacePoints, so the flat square's
			// corners land on the face's corners.
			float[] dst = {
					cpoints[cubeSurfacePoints[surfaceno
							- 1][0]].x,
					cpoints[cubeSurfacePoints[surfaceno
							- 1][0]].y,

					cpoints[cubeSurfacePoints[surfaceno
							- 1][1]].x,
					cpoints[cubeSurfacePoints[surfaceno
							- 1][1]].y,

					cpoints[cubeSurfacePoints[surfaceno
							- 1][2]].x,
					cpoints[cubeSurfacePoints[surfaceno
							- 1][2]].y,

					cpoints[cubeSurfacePoints[surfaceno
							- 1][3]].x,
					cpoints[cubeSurfacePoints[surfaceno
							- 1][3]].y };

			// With four point pairs, setPolyToPoly builds a perspective matrix. Concatenating it
			// onto the canvas, already moved to the cube centre, warps everything drawCubeSurface
			// paints.
			c.save();
			// map the flat face square onto the projected corners
			mMatrix.setPolyToPoly(fixedSrcSurfacePoints, 0, dst, 0, 4);
			c.concat(mMatrix);

			c.translate(0, 0);

			drawCubeSurface(c, surfaceno);
			c.restore();
		}

	}

	/**
	 * Tests visible faces nearest first against the screen-space bounding box of their projected
	 * corners and returns the zero-based face index, or −1. A box can extend past its
	 * quadrilateral, but checking nearest first lets the front face win where boxes overlap.
	 */
	public int tappedInWhichFace(int x, int y) {
		int numberOfSurfacesVisible = 3;
		if (isCubeTransparent) {
			numberOfSurfacesVisible = 6;
		}

		for (int i = 0; i < numberOfSurfacesVisible; i++) {
			int surfaceNo = visibleFaces[i] - 1;
			if (surfaceNo >= 0) {
				CustomPoint cp = cpoints[cubeSurfacePoints[surfaceNo][0]];
				float maxX = cp.x;
				float minX = cp.x;
				float maxY = cp.y;
				float minY = cp.y;

				// Each pass compares a corner and the next one, so the three passes cover all four
				// corners.
				for (int j = 0; j < 3; j++) {
					cp = cpoints[cubeSurfacePoints[surfaceNo][j]];
					CustomPoint cp2 = cpoints[cubeSurfacePoints[surfaceNo][j + 1]];

					if (maxX < cp.x) {
						maxX = cp.x;
					}
					maxX = Math.max(maxX, cp2.x);

					if (minX > cp.x) {
						minX = cp.x;
					}
					minX = Math.min(minX, cp2.x);

					if (maxY < cp.y) {
						maxY = cp.y;
					}
					maxY = Math.max(maxY, cp2.y);

					if (minY > cp.y) {
						minY = cp.y;
					}
					minY = Math.min(minY, cp2.y);
				}

				maxX = maxX + cubePositionX;
				minX = minX + cubePositionX;
				maxY = maxY + cubePositionY;
				minY = minY + cubePositionY;

				if (x > minX && x < maxX) {
					if (y < maxY && y > minY) {
						return visibleFaces[i] - 1;
					}
				}
			}

		}

		return -1;

	}

	/**
	 * Uses an upright square of side cubeFacePixel centred on the cube, not the projected outline;
	 * with centre 240 and F = 200, x must lie strictly between 140 and 340.
	 */
	public boolean isTappedInCube(int x, int y) {
		int solx = cubePositionX - cubeFacePixel / 2;
		int sagx = cubePositionX + cubeFacePixel / 2;

		int usty = cubePositionY - cubeFacePixel / 2;
		int alty = cubePositionY + cubeFacePixel / 2;

		if (x > solx && x < sagx) {
			if (y < alty && y > usty) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Open rectangle test: points on an edge are outside.
	 */
	public boolean isDoubleTappedRectangle(int x, int y,
			int rectangleX1, int rectangleY1, int rectangleX2,
			int rectangleY2) {

		if (x > rectangleX1 && x < rectangleX2) {
			if (y < rectangleY2 && y > rectangleY1) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Each axis must satisfy d² < 700, so |d| ≤ 26 because 26² = 676 and 27² = 729, which gives a
	 * square about 53 px wide around the snap point.
	 */
	public boolean onSnapToItemWithPoint(int x, int y, Point snapPoint) {

		if (((x - snapPoint.x) * (x - snapPoint.x)) < 700) {
			if (((y - snapPoint.y) * (y - snapPoint.y)) < 700) {
				return true;
			}
		}

		return false;
	}

	/**
	 * getAction includes pointer-index bits for secondary pointers, so only plain down, move and
	 * up reach these cases. Every event is then passed to the gesture detector once
	 * onVisibilityChanged has created it.
	 */
	public void onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		logCustom("onTouchEvent1 action=" + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			logCustom("CustomSimpleOnGestureListener:");

			int eventGetX = 1;
			int eventGetY = 1;

			try {
				eventGetX = (int) event.getX();
				eventGetY = (int) event.getY();
			} catch (Exception e1) {

			}

			boolean isTappedInCube = isTappedInCube(eventGetX, eventGetY);
			// A touch on the cube freezes the time-driven angles and records them as the drag's
			// starting point.
			if (isTappedInCube) {
				logCustom("ACTION_DOWN::scrollCubeEnabled=true ");
				scrollCubeEnabled = true;
				oldXrot = xrot;
				oldYrot = yrot;
			}

			break;

		case MotionEvent.ACTION_MOVE:

			int pointercount = event.getPointerCount();
			if (pointercount == 1) {

				try {
					xCur = event.getX();
					yCur = event.getY();

				} catch (Exception e) {

				}

			}

			// With two or more pointers and zoom enabled, the first two pointers form a pinch.
			if (pointercount > 1) {
				if (isMultiTouchZoomEnabled) {
					try {

						xCur = event.getX(0);
						yCur = event.getY(0);

						xSec = event.getX(1);
						ySec = event.getY(1);

					} catch (Exception e) {

					}

					// pinch zoom: compare the distance between the two pointers
					distCur = (float) Math.sqrt(Math.pow(xSec - xCur, 2)
							+ Math.pow(ySec - yCur, 2));
					// The distance is compared with the previous one; the very first pinch
					// compares against 0 and counts as growth.
					distDelta = distCur - distPre;

					float rate = 0;

					mLastGestureTime = 0;

					int mode = 0;
					if (distDelta > 0) {
						rate = ZOOM;
						mode = GROW;
					} else if (distCur == distPre) {
						mode = -1;
					} else {
						rate = ZOOM;
						mode = SHRINK;
					}

					switch (mode) {
					case GROW:

						// Growth forces xScale to at least 1, adds 0.01 while faces are under 450
						// px and multiplies the size by xScale, clamped to 100–500. Starting at
						// 200 px, the steps give 202 and then 206, so size grows faster as the
						// pinch continues until xScale reaches 1.2.
						if (this.xScale < MAX_SCALE) {

							if (this.xScale < 1.0f) {
								this.xScale = 1.0f;
							}

							if (cubeFacePixel < 450) {
								this.xScale += rate;
							}

							int tempCubeFacePixel = cubeFacePixel;

							tempCubeFacePixel = (int) (tempCubeFacePixel * xScale);

							if (tempCubeFacePixel > 500) {
								cubeFacePixel = 500;
							} else if (tempCubeFacePixel < 100) {
								cubeFacePixel = 100;
							} else {
								cubeFacePixel = tempCubeFacePixel;
							}
						}

						break;
					case SHRINK:
						// Shrinking mirrors growth: xScale is capped at 1 and reduced by 0.01
						// while faces are over 120 px, and the size stays within 100–500.
						if (this.xScale > MIN_SCALE) {

							if (this.xScale > 1.0f) {
								this.xScale = 1.0f;
							}

							if (cubeFacePixel > 120) {
								this.xScale -= rate;
							}

							int tempCubeFacePixel = cubeFacePixel;

							tempCubeFacePixel = (int) (tempCubeFacePixel * xScale);

							if (tempCubeFacePixel > 500) {
								cubeFacePixel = 500;
							} else if (tempCubeFacePixel < 100) {
								cubeFacePixel = 100;
							} else {
								cubeFacePixel = tempCubeFacePixel;
							}
						}
						break;
					case -1:
						break;

					default:
					}
					distPre = distCur;
				}

			}

			break;
		case MotionEvent.ACTION_UP:
			bugFixDownCounter--;

			// Lifting after a drag re-bases both time anchors from the last angles, as onScroll
			// does, so rotation resumes from where the finger left it.
			if (scrollCubeEnabled) {

				// resume automatic rotation from the current angles
				long newTimerDifference = (long) (oldXrot / (rotationSpeed / 5000f));

				long now = SystemClock.elapsedRealtime();
				mStartTime = now - (10 * newTimerDifference);

				newTimerDifference = (long) (oldYrot / (rotationSpeed / 5000f));
				mStartTimeForY = now - (10 * newTimerDifference);

				scrollCubeEnabled = false;

			}

			break;
		default:

		}
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}

	}

	/**
	 * When true, horizontal scrolls drive offsetX and mOffset from touch for any host.
	 */
	public boolean isOnOffsetsChangedBuggy = true;

	/**
	 * Dispatches on the "preferenceskey" extra. A missing extra becomes "image_face", which
	 * matches no specific key in processSharedPreferences, so only the transparency recheck runs.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().compareTo(
					Constants.INTENTFILTER_SETTINGS_CONTROL) == 0) {

				Log.v(Constants.LOG_TAG,
						"---------------------INTENTFILTER_SETTINGS_CONTROL= "
								+ Constants.INTENTFILTER_SETTINGS_CONTROL);
				String preferenceskey = intent.getStringExtra("preferenceskey");

				if (preferenceskey == null) {
					preferenceskey = PREFERENCE_FACE_IMAGE;
				}

				if (preferenceskey.equals("refreshAll")) {
					refreshAllCubeSettings();

				} else if (preferenceskey.contains("refreshFace")) {
					// "refreshFace" has 11 characters, so a 12-character key carries one trailing
					// digit: "refreshFace3" reloads face 3's image and widget and queues index 2.
					// A non-digit is logged and ignored.
					if (preferenceskey.length() == 12) {
						char face = preferenceskey.charAt(11);
						try {
							int faceId = Integer.parseInt(face + "");
							processSharedPreferences(mPrefs,
									"filePathimage_face" + faceId);

							processSharedPreferences(mPrefs,
									"widget_face" + faceId);
							try {
								if (!concurrentLinkedQueueRefreshWidget
										.contains(faceId - 1)) {
									concurrentLinkedQueueRefreshWidget
											.add(faceId - 1);
								}
								if (!isBitmapWidgetTaskRunning) {
									new BitmapWidgetTask().execute(0);
								}
							} catch (Exception e) {

							}
							// The next timer ticks give 90000 / 30000 = 3, which is skipped, then
							// 4, which re-enables every widget.
							timerOneMinute = 60000;

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

				} else if (preferenceskey.equals("resetCube")) {

					// Wipes all settings and then rebuilds the default theme in the background.
					clearSharedPreferences(mPrefs);

					try {
						new WaitThemeTask().execute(0);
					} catch (Exception e) {

					}

				} else {
					processSharedPreferences(mPrefs,
							preferenceskey);
				}

			}

		}
	}

	/**
	 * Applies one preference key to drawing state; keys that match nothing leave state unchanged.
	 * Every non-null key is followed by the transparency recomputation at the end.
	 */
	public void processSharedPreferences(SharedPreferences sharedPreferences,

	String key) {

		SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

		logCustom("processSharedPreferences key=" + key);

		if (key != null) {
			if (("filePath" + PREFERENCE_BACKGROUND_IMAGE).equals(key)) {

				Bitmap_Background = smartCubeHelper.getCubeFaceImage(context,
						sharedPreferences, dbadapter, key);
			} else if (key.equals("key_preference_parent_checkbox_picture_or_color")) {
				isBackgroundBitmapVisible = sharedPreferences.getBoolean(key,
						true);
			} else if (key.equals("key_preference_background_color")) {
				colorBackground = sharedPreferences.getInt(key, Color.BLACK);
			} else if (key.equals("key_preference_cube_size")) {
				// Size 0 gives 80 px faces, the default 40 gives 200 and 100 gives 380.
				int cubeSize = sharedPreferences.getInt(key, 40);
				cubeFacePixel = 80 + (3 * cubeSize);
			} else if (key.equals("key_preference_multitouch_zoom")) {
				isMultiTouchZoomEnabled = sharedPreferences.getBoolean(key, true);
			} else if (key.equals("key_preference_yrot_spinning")) {
				isYRotSpinningEnabled = sharedPreferences.getBoolean(key, false);
			} else if (key.equals("key_preference_speed")) {
				int tempRotataionSpeed = sharedPreferences.getInt(key, 20);
				// Keeps rotationSpeed at least 1, because the start-time re-basing divides by it.
				if (tempRotataionSpeed < 1) {
					tempRotataionSpeed = 1;
				}
				rotationSpeed = tempRotataionSpeed;
			} else if (key.equals("key_preference_cube_positionx")) {
				int tempCubePositionX = sharedPreferences.getInt(key, 75);
				if (tempCubePositionX < 0) {
					tempCubePositionX = 50;
				}

				if (screenWidth == 0) {
					screenWidth = 480;
				}

				// Percentages of the screen size, as in calculateCubePositions, with 480 by 800
				// used while the size is unknown.
				cubePositionX = (int) (screenWidth * (tempCubePositionX / 100f));
			} else if (key.equals("key_preference_cube_positiony")) {
				int tempCubePositionY = sharedPreferences.getInt(key, 75);
				if (tempCubePositionY < 0) {
					tempCubePositionY = 50;
				}

				if (screenHeight == 0) {
					screenHeight = 800;
				}

				cubePositionY = (int) (screenHeight * (tempCubePositionY / 100f));
			} else if (key.equals("key_preference_cube_transparent")) {
				// Transparency is a percentage turned into paint alpha: 50 gives 127 and 100 gives
				// 255.
				int transparency = sharedPreferences.getInt(key, 100);
				if (transparency < 0) {
					transparency = 100;
				}

				if (transparency < 100) {
					isCubeTransparent = true;
				}

				mPaint.setAlpha((int) (255 * (transparency / 100f)));
			} else if (key.equals("key_preference_face_numbers")) {
				isFaceNumbersVisible = sharedPreferences.getBoolean(key, false);
			} else if (!key.equals("key_preference_list_theme")) {

				for (int i = 1; i < 7; i++) {
					if (key.equals("filePathimage_face" + i)) {

						Bitmap bitmap = smartCubeHelper.getCubeFaceImage(context,
								sharedPreferences, dbadapter, key);
						cubeSurfaces[i - 1].setBitmap(bitmap);

					}
					// bitmapWidget
					if (key.equals("widget_face" + i)) {
						enableSurfaceWidget(sharedPreferences, i);
					}
					if (key.equals("key_preference_parent_checkbox_picture_face" + i)) {
						cubeSurfaces[i - 1].setBitmapVisible(sharedPreferences.getBoolean(
								key, true));
					}
					if (key.equals("key_preference_background_color_face" + i)) {

						cubeSurfaces[i - 1].setColor(sharedPreferences.getInt(key,
								Color.GREEN));
					}
					if (key.equals("key_preference_text_color_face" + i)) {

						cubeSurfaces[i - 1].setTextColor(sharedPreferences.getInt(
								key, Color.MAGENTA));
					}

					if (key.equals("key_preference_date_face" + i)) {

						cubeSurfaces[i - 1].setDateVisible(sharedPreferences.getBoolean(
								key, true));
					}

					if (key.equals("key_preference_time_face" + i)) {
						cubeSurfaces[i - 1].setTimeVisible(sharedPreferences.getBoolean(
								key, true));
					}

					if (key.equals("key_preference_checkbox_note_face" + i)) {
						cubeSurfaces[i - 1].setNoteVisible(sharedPreferences.getBoolean(
								key, true));
					}

					if (key.equals("key_preference_notetext_face" + i)) {
						cubeSurfaces[i - 1].setNoteText(sharedPreferences.getString(
								key, ""));
					}

				}
			}

			// Recomputed after every key: the cube counts as transparent when the paint alpha is
			// below 255 or when any face's transparent-face flag is false; a missing flag counts
			// as true.
			isCubeTransparent = false;

			if (mPaint.getAlpha() < 255) {
				isCubeTransparent = true;
			} else {
				for (int i = 1; i < 7; i++) {
					boolean isTransparentCubeTemp = sharedPreferences.getBoolean(
							"key_preference_transparent_face" + i,
							true);

					if (isTransparentCubeTemp == false) {
						Log.d(Constants.LOG_TAG,
								"isCubeBackgroundVisible=false");

						isCubeTransparent = true;
						break;
					}
				}
			}

		}

	}

	int rotationSpeed = 20;
	long userInteractionStartTime = 0;
	float oldTimeDifference = 0;

	/**
	 * A stored widget id of 0 means no widget. A non-zero id whose host view can be built is
	 * attached, enabled and queued for rendering; a zero id releases the previously stored id and
	 * disables the face. A non-zero id without a view leaves the face as it was.
	 */
	public void enableSurfaceWidget(SharedPreferences sharedPreferences,
			int i) {
		String key = "widget_face" + i;
		int appWidgetId = sharedPreferences.getInt(key, 0);

		logCustom("processSharedPreferences key=" + key
				+ " appWidgetId: " + appWidgetId);
		if (appWidgetId != 0) {

			MyAppWidgetHostView appWidgetHostView = getAppWidgetHostView(
					mAppWidgetHost, appWidgetId);

			if (appWidgetHostView != null) {
				cubeSurfaces[i - 1].setAppWidgetHostView(appWidgetHostView);

				cubeSurfaces[i - 1].setWidgetEnabled(true);

				cubeSurfaces[i - 1].setAppWidgetId(appWidgetId);

				appWidgetHostView
						.setVisibility(View.VISIBLE);

				logCustom("cubeSurfaces[" + (i - 1)
						+ "] setWidgetEnabled: true");

				try {
					if (!concurrentLinkedQueueRefreshWidget
							.contains(i - 1)) {
						concurrentLinkedQueueRefreshWidget
								.add(i - 1);
					}

					if (!isBitmapWidgetTaskRunning) {
						new BitmapWidgetTask().execute(0);
					}

				} catch (Exception e) {

				}

			}

		} else {

			int appWidgetIdOld = cubeSurfaces[i - 1]
					.getAppWidgetId();
			mAppWidgetHost.deleteAppWidgetId(appWidgetIdOld);

			cubeSurfaces[i - 1].setWidgetEnabled(false);

			cubeSurfaces[i - 1].setAppWidgetHostView(null);
			cubeSurfaces[i - 1].setAppWidgetId(0);

		}
	}

	/**
	 * Created in the constructor; it listens while the surface is visible.
	 */
	AppWidgetHost mAppWidgetHost;

	/**
	 * Called on each widget timer tick. Since the counter grows by 30000 per tick from 0, the
	 * quotient is 1, 2, 3, 4…, so widgets are rebuilt on the first, second and fourth ticks only,
	 * unless the receiver moves the counter.
	 */
	public void refreshWidget() {
		timerOneMinute = timerOneMinute + delayTimeRunnableWidget;

		if (timerOneMinute / 30000 == 1 || timerOneMinute / 30000 == 2
				|| timerOneMinute / 30000 == 4) {
			for (int i = 1; i < 7; i++) {
				enableSurfaceWidget(mPrefs, i);
			}

			try {
				mAppWidgetHost.startListening();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Below API 10, all six faces are queued and a render task is started on every tick
		// without checking the running flag.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				for (int i = 1; i < 7; i++) {
					if (!concurrentLinkedQueueRefreshWidget.contains(i - 1)) {
						concurrentLinkedQueueRefreshWidget.add(i - 1);
					}
				}
				new BitmapWidgetTask().execute(0);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Each run takes one face index from the queue and renders it in the background. onPostExecute
	 * starts another task while indices remain, so the queue drains one face per task.
	 */
	private class BitmapWidgetTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			isBitmapWidgetTaskRunning = true;
		}

		@Override
		protected String doInBackground(Integer... dummyInt) {
			if (!concurrentLinkedQueueRefreshWidget.isEmpty()) {
				Integer faceIdToRefresh = concurrentLinkedQueueRefreshWidget.poll();
				refreshCubeSurfaceWidget(cubeSurfaces[faceIdToRefresh]);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			isBitmapWidgetTaskRunning = false;
			if (!concurrentLinkedQueueRefreshWidget.isEmpty()) {
				try {
					if (!isBitmapWidgetTaskRunning) {
						new BitmapWidgetTask().execute(0);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Rebuilds the bitmap a widget-enabled face shows; disabled faces are left untouched. A face
	 * without a host view is switched off and its widget bitmap cleared.
	 */
	public synchronized void refreshCubeSurfaceWidget(CubeSurface cubeSurface) {
		Log.d(Constants.LOG_TAG, "refreshCubeSurfaceWidget  START" + " AppWidgetId="
				+ cubeSurface.getAppWidgetId());
		if (cubeSurface.isWidgetEnabled()) {

			MyAppWidgetHostView appWidgetHostView = cubeSurface
					.getAppWidgetHostView();

			if (appWidgetHostView == null) {

				Log.e(Constants.LOG_TAG,
						"appWidgetHostView==null-----------------------------------");
				cubeSurface.setWidgetEnabled(false);
				cubeSurface.setAppWidgetId(0);
				cubeSurface.setBitmapWidget(null);
				return;
			}

			int resWidgetId = appWidgetHostView.getAppWidgetId();
			if (resWidgetId == 0) {
				return;
			}

			Bitmap bitmapWidget = null;

			try {
				bitmapWidget = WidgetPreviewActivity.getPreviewBitmap(context,
						appWidgetHostView);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			Log.d(Constants.LOG_TAG, "refreshCubeSurfaceWidget"
					+ " after getPreviewBitmap 1=" + cubeSurface.getAppWidgetId());
			if (bitmapWidget == null) {
				Log.d(Constants.LOG_TAG, "bitmapWidget == null " + cubeSuraceIdToRefresh);

			}

			// With the face image hidden, the raw widget bitmap is stored, possibly null, in which
			// case drawCubeSurface falls back to the face colour.
			if (!cubeSurface.isBitmapVisible()) {
				cubeSurface.setBitmapWidget(bitmapWidget);
				return;
			} else {
				Bitmap bitmapBackground = cubeSurface.getBitmap();

				if (bitmapBackground == null
						|| bitmapBackground.isRecycled()) {
					Log.d(Constants.LOG_TAG,
							"refreshCubeSurfaceWidget  bitmapBackground=bitmapLoading "
									+ cubeSurface.getAppWidgetId());
					bitmapBackground = bitmapLoading;
				}

				// Without a widget rendering, the face image itself becomes the widget bitmap.
				if (bitmapWidget == null) {
					cubeSurface.setBitmapWidget(bitmapBackground);
					return;
				}

				// draw the widget centred on a copy of the face image
				Bitmap bitmapBackgroundClone = bitmapBackground.copy(
						Bitmap.Config.ARGB_8888, true);
				// The copy is mutable ARGB_8888, so the widget is painted onto it without altering
				// the face's own image.
				Canvas canvas = new Canvas(bitmapBackgroundClone);

				Log.d(Constants.LOG_TAG, "refreshCubeSurfaceWidget" + " after getPreviewBitmap 5="
						+ cubeSurface.getAppWidgetId());
				// The widget is centred in a 200 px square: a 120 by 80 widget is drawn at (40,
				// 60).
				int widthBitmapWidget = bitmapWidget.getWidth();
				int heightBitmapWidget = bitmapWidget.getHeight();
				canvas.drawBitmap(bitmapWidget, ((200 - widthBitmapWidget) / 2),
						((200 - heightBitmapWidget) / 2), mPaint);

				Log.d(Constants.LOG_TAG, "refreshCubeSurfaceWidget" + " after getPreviewBitmap 6="
						+ cubeSurface.getAppWidgetId());
				cubeSurface.setBitmapWidget(bitmapBackgroundClone);

				Log.d(Constants.LOG_TAG, "cubeSurface.setBitmapWidget(bitmapFinal)");
				// The widget rendering has been drawn onto the copy, so its own bitmap is
				// recycled.
				bitmapWidget.recycle();
			}

		}
		Log.d(Constants.LOG_TAG, "refreshCubeSurfaceWidget  END" + " AppWidgetId="
				+ cubeSurface.getAppWidgetId());
	}

	/**
	 * Builds the host view for a widget id and installs a listener that queues the owning face
	 * whenever the widget updates. When provider info exists, the view is also measured and laid
	 * out at launcher cell size so it can be rendered to a bitmap. Returns null if no view can be
	 * built.
	 */
	public MyAppWidgetHostView getAppWidgetHostView(

	AppWidgetHost mAppWidgetHost,

	int widgetId

	) {

		MyAppWidgetHostView appWidgetHostView = WidgetPreviewActivity
				.getAppWidgetHostView(

						context,

						mAppWidgetHost, widgetId

				);

		if (appWidgetHostView == null) {

			return null;

		}

		appWidgetHostView.setOnUpdateAppWidgetListener(new MyAppWidgetHostView.OnUpdateAppWidgetListener() {

			@Override
			public void onUpdateAppWidget(int appWidgetId) {

				Log.d(
						Constants.LOG_TAG,
						"onUpdateAppWidget appWidgetId"
								+ appWidgetId);

				int cubeSurfaceId = getCubeSurfaceByAppWidgetId(appWidgetId);

				// getCubeSurfaceByAppWidgetId returns 1–6 or −1, so a positive result names a
				// face, queued as number − 1.
				if (cubeSurfaceId > 0) {

					if (!concurrentLinkedQueueRefreshWidget
							.contains(cubeSurfaceId - 1)) {

						concurrentLinkedQueueRefreshWidget
								.add(cubeSurfaceId - 1);

					}

					try {
						if (!isBitmapWidgetTaskRunning) {
							new BitmapWidgetTask().execute(0);
						}

					} catch (Exception e) {

					}
				}

			}

		});

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		AppWidgetProviderInfo appWidgetInfo = appWidgetManager
				.getAppWidgetInfo(widgetId);

		if (appWidgetInfo != null) {

			int minWidth = appWidgetInfo.minWidth;

			int minHeight = appWidgetInfo.minHeight;

			// Returns the preview width and height in its first two elements, derived from the
			// provider's minimum size.
			int[] launcherCellDimensions = WidgetPreviewActivity
					.getLauncherCellDimensions(context, minWidth, minHeight);

			int mPreviewWidth = launcherCellDimensions[0];

			int mPreviewHeight = launcherCellDimensions[1];

			appWidgetHostView.setMeasureAllChildren(true);

			appWidgetHostView.measure(mPreviewWidth,
					mPreviewHeight);

			appWidgetHostView.setMeasureAllChildren(true);

			appWidgetHostView.layout(0, 0,
					mPreviewWidth, mPreviewHeight);

			appWidgetHostView.setMeasureAllChildren(true);

			Log.d(Constants.LOG_TAG,
					"getAppWidgetHostView widgetId="
							+ widgetId + " mPreviewWidth="
							+ mPreviewWidth + " mPreviewHeight="
							+ mPreviewHeight);

		}

		return appWidgetHostView;

	}

	/**
	 * Returns the 1-based number of the first face whose stored widget id equals the argument, or
	 * −1 when none does.
	 */
	private int getCubeSurfaceByAppWidgetId(int appWidgetId) {

		for (int i = 1; i < 7; i++) {
			CubeSurface cubeSurface = cubeSurfaces[i - 1];
			if (appWidgetId == cubeSurface.getAppWidgetId()) {
				return i;
			}

		}
		return -1;
	}
}
