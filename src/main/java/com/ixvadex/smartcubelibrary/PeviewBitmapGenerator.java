/*
 * Renders one still image of a six-faced cube, textured or coloured, over a tiled picture or a
 * solid colour into a new bitmap. The constructor loads face and background bitmaps from a folder,
 * then replays every stored preference to set the background choice, cube opacity and
 * transparency. getCubePreview records the size in static fields and calls drawFrame, which paints
 * the background and then the cube. For the cube, calculate3dCube projects eight corners into
 * cpoints and orders faces by depth into visibleFaces, and drawSurface maps each face square onto
 * its projected quad.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class PeviewBitmapGenerator {

	/**
	 * Horizontal shift added to every background tile; the tiling loop widens its range by its
	 * absolute value so shifted tiles still reach the right edge.
	 */
	private int offsetX;
	public float mOffset;

	private Bitmap Bitmap_Background = null;

	private int colorBackground = Color.BLACK;
	private boolean isBackgroundBitmapVisible = true;

	private boolean isCubeTransparent = false;
	private float xrot = 0.0f;

	private Matrix mMatrix = new Matrix();

	final Handler mHandler = new Handler();

	/**
	 * Maps each face's summed corner depth to its face number (1 to 6); cleared and refilled on
	 * every calculate3dCube call.
	 */
	Hashtable<Float, Integer> hashtableForVisibilitySorting = new Hashtable<Float, Integer>();
	/**
	 * Holds the depth keys sorted largest first, so index 0 names the face nearest the viewer.
	 */
	Vector<Float> vektorForVisibilitySorting = new Vector<Float>(
			hashtableForVisibilitySorting.keySet());

	private float yrot = 0.0f;
	private int rotationSpeed = 20;
	private Context context;

	private Runnable mDrawCube;
	private SharedPreferences mPrefs;

	/**
	 * Eight projected corners: x and y are screen offsets from the cube position, z is depth after
	 * rotation, where larger means nearer.
	 */
	private CustomPoint[] cpoints;

	private long mStartTime;
	private long mStartTimeForY;

	/**
	 * Static, so shared by every instance; set by getCubePreview and read by drawBackground when
	 * tiling.
	 */
	static int screenWidth = 0;
	static int screenHeight = 0;

	static int cubePositionX = 75;
	static int cubePositionY = 75;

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
	
	private CubeSurface[] cubeSurfaces = new CubeSurface[6];

	/**
	 * Scratch values overwritten by each calculate3DPoints call.
	 */
	private float calculate3DPoints_newy1, calculate3DPoints_newz1,
			calculate3DPoints_newx1, calculate3DPoints_startX,
			calculate3DPoints_startY;

	/**
	 * Corners sit at plus or minus twice this value, and the same doubled value scales the
	 * perspective divisor.
	 */
	private int cubeFacePixel = 50;
	private int fixedCubeFacePixel = 50;

	/**
	 * Corners of the 50-pixel source square as x,y pairs (0,0), (0,50), (50,50), (50,0), matched
	 * in order to each face's four projected corners.
	 */
	private float[] fixedSrcSurfacePoints = new float[] { 0, 0, 0,
			fixedCubeFacePixel + 0, fixedCubeFacePixel, fixedCubeFacePixel,
			fixedCubeFacePixel, 0 };

	// indices into cpoints for the four corners of each face
	int[][] cubeSurfacePoints = {
			{ 3, 0, 1, 2 },
			{ 7, 3, 2, 6 },
			{ 4, 7, 6, 5 },
			{ 0, 4, 5, 1 },
			{ 4, 0, 3, 7 },
			{ 6, 2, 1, 5 }, };

	private final Paint mPaint;
	private final Paint paintBackground;

	/**
	 * Face numbers by depth, index 0 nearest; 0 means no face, which drawSurface skips. When
	 * opaque only indices 0 to 2 are refreshed.
	 */
	private int[] visibleFaces = new int[6];
	
//=================

	public PeviewBitmapGenerator(Context context, File peviewLocationChoice, SharedPreferences mUserPrefs) {
		mPaint = new Paint();
		paintBackground = new Paint();

		this.context = context;
		this.mPrefs = mUserPrefs;

		cpoints = new CustomPoint[8];

		for (int i = 0; i < 6; i++) {
			cubeSurfaces[i] = new CubeSurface();
		}

		// When the folder listing gives null, faces keep no bitmap and the background stays null,
		// so a solid colour is drawn.
		Bitmap[] bitmaps = getcubeSurfacesBitmaps(peviewLocationChoice);
		
		if (bitmaps != null) {
			// Slot 6 is the background; slots 0 to 5 go to faces 0 to 5 in order.
			Bitmap_Background = bitmaps[6];

			for (int i = 1; i < 7; i++) {
				cubeSurfaces[i - 1].setBitmap(bitmaps[i - 1]);
			}

		}
		
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(false);
		paintBackground.setColor(Color.WHITE);
		paintBackground.setAntiAlias(false);

		mStartTime = SystemClock.elapsedRealtime();

		mStartTimeForY = SystemClock.elapsedRealtime();

		// Must run after both paints exist, since preferences set mPaint's alpha.
		refreshAllCubeSettings();

	}

	
	public Bitmap[] getcubeSurfacesBitmaps(File peviewLocationChoice) {
		HelperFile helperFile = new HelperFile();
		File[] imageFiles = helperFile.listImageFilesOnGivenFolder(peviewLocationChoice);

		if (imageFiles != null) {
			
			Bitmap bitmapFace;
			Bitmap bitmaps[] = new Bitmap[7];
			int counter = 0;
			
			for (int i = 0; i < imageFiles.length; i++) {
				bitmapFace = HelperFile.getBitmapImageFromFile(imageFiles[i].getAbsolutePath());
				// A file whose name contains "image_face7" becomes the background in slot 6. All
				// other files fill slots 0 to 5 in listing order; a seventh such file lands in slot 6
				// and an eighth throws ArrayIndexOutOfBoundsException. Unfilled slots stay null.
				if (imageFiles[i].getName().contains("image_face7")) {
					bitmaps[6] = bitmapFace;
				} else {
					bitmaps[counter] = bitmapFace;
					counter++;
				}
			}
			
			return bitmaps;
		}
		return null;
	}
	
	/**
	 * Both sizes must be positive or Bitmap.createBitmap throws.
	 */
	public Bitmap getCubePreview(int width, int height){
		
		screenWidth = width;
		screenHeight = height;
		
		Bitmap bitmapPreview = Bitmap.createBitmap(screenWidth, screenHeight,
			Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmapPreview);
		drawFrame(canvas);
		return bitmapPreview;
	}
	
	/**
	 * The background goes first so the cube is painted over it.
	 */
	void drawFrame(Canvas c) {
		if (c != null) {
			drawBackground(c);
			drawCube(c);
		}
	}
		
	void drawBackground(Canvas c) {

		if (isBackgroundBitmapVisible && Bitmap_Background != null) {
			c.save();
			c.translate(0, 0);
			int w = Bitmap_Background.getWidth();
			int h = Bitmap_Background.getHeight();

			// tile the background bitmap over the whole screen
			for (int x = 0; x < screenWidth + Math.abs(offsetX); x += w) {
				// Draws the top tile of each column; the inner loop starts at h because row 0 is
				// already drawn. For a 200 by 300 screen and a 100 by 120 bitmap, columns fall at
				// x 0 and 100 and rows at y 0, 120 and 240.
				c.drawBitmap(Bitmap_Background, offsetX + x, 0, paintBackground);

				for (int y = h; y < screenHeight; y += h) {
					c.drawBitmap(Bitmap_Background, offsetX + x, y,
							paintBackground);
				}
			}

			c.restore();
		} else {
			// Used when the picture is switched off or none was loaded.
			c.drawColor(colorBackground);
		}

	}

	/**
	 * Faces are painted back to front: index 0 is nearest, so it is drawn last and covers the
	 * others.
	 */
	void drawCube(Canvas c) {
		calculate3dCube();
		c.save();
		c.translate(cubePositionX, cubePositionY);

		// back faces are only drawn when the cube is see-through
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

	public void calculate3dCube() {
		int nc;

		// The angles are fixed and taken as radians by Math.sin and Math.cos, so every preview
		// shows the cube from the same view.
		xrot = 81;
		yrot = 120;

		double mathSinXrot = Math.sin(xrot);
		double mathCosXrot = Math.cos(xrot);
		double mathSinYrot = Math.sin(yrot);
		double mathCosYrot = Math.cos(yrot);

		// With cubeFacePixel 50 the model corners lie at plus or minus 100 on each axis.
		int p3d = cubeFacePixel * 2;

		// calculate all cube points
		cpoints[0] = calculate3DPoints(-p3d, -p3d, -p3d, mathSinXrot,
				mathCosXrot, mathSinYrot, mathCosYrot);
		cpoints[1] = calculate3DPoints(p3d, -p3d, -p3d, mathSinXrot,
				mathCosXrot, mathSinYrot, mathCosYrot);
		cpoints[2] = calculate3DPoints(p3d, p3d, -p3d, mathSinXrot,
				mathCosXrot, mathSinYrot, mathCosYrot);
		cpoints[3] = calculate3DPoints(-p3d, p3d, -p3d, mathSinXrot,
				mathCosXrot, mathSinYrot, mathCosYrot);
		cpoints[4] = calculate3DPoints(-p3d, -p3d, p3d, mathSinXrot,
				mathCosXrot, mathSinYrot, mathCosYrot);
		cpoints[5] = calculate3DPoints(p3d, -p3d, p3d, mathSinXrot,
				mathCosXrot, mathSinYrot, mathCosYrot);
		cpoints[6] = calculate3DPoints(p3d, p3d, p3d, mathSinXrot, mathCosXrot,
				mathSinYrot, mathCosYrot);
		cpoints[7] = calculate3DPoints(-p3d, p3d, p3d, mathSinXrot, mathCosXrot,
				mathSinYrot, mathCosYrot);

		hashtableForVisibilitySorting.clear();

		for (nc = 0; nc < 6; nc++) {
			float zValue = calculateSurfaceZvalues(nc);

			Integer oldValueInteger = hashtableForVisibilitySorting.get(zValue);

			// Faces are keyed by depth, so two faces with equal sums would overwrite each other.
			// Nudging up to the next float until the key is free keeps all six faces in the table.
			while (oldValueInteger != null) {
				zValue = Math.nextUp(zValue);
				oldValueInteger = hashtableForVisibilitySorting.get(zValue);
			}

			hashtableForVisibilitySorting.put(zValue, nc + 1);
		}

		vektorForVisibilitySorting.clear();
		vektorForVisibilitySorting.addAll(hashtableForVisibilitySorting.keySet());

		// Descending order puts the largest summed z, the nearest face, at index 0.
		Collections.sort(vektorForVisibilitySorting,
				Collections.reverseOrder());

		int numberOfVisibleFaces = 3;

		if (isCubeTransparent) {
			numberOfVisibleFaces = 6;
		}

		// Only the nearest three are needed when opaque; a see-through cube needs all six, ordered
		// far to near for drawing.
		for (nc = numberOfVisibleFaces - 1; nc >= 0; nc--) {
			visibleFaces[nc] = hashtableForVisibilitySorting
					.get(vektorForVisibilitySorting.get(nc));
		}
	}

	public CustomPoint calculate3DPoints(int x, int y, int z,
										 double mathSinXrot, double mathCosXrot, double mathSinYrot,
										 double mathCosYrot) {

		// Rotates about the x axis by xrot, then the next two statements rotate the result about
		// the y axis by yrot.
		calculate3DPoints_newy1 = (float) (y * mathCosXrot + z * mathSinXrot);
		calculate3DPoints_newz1 = (float) (z * mathCosXrot - y * mathSinXrot);
		calculate3DPoints_newx1 = (float) (x * mathCosYrot + calculate3DPoints_newz1
				* mathSinYrot);
		calculate3DPoints_newz1 = (float) (calculate3DPoints_newz1
				* mathCosYrot - x * mathSinYrot);

		// Perspective divide by 4 minus z over 100. A corner at z 0 is scaled by 1/4, so x 100
		// becomes 25; at z 100 the divisor is 3, giving about 33. Corners stay within about 173 of
		// the centre, so the divisor stays between roughly 2.3 and 5.7 and never reaches zero.
		calculate3DPoints_startX = calculate3DPoints_newx1 / (4.0f - calculate3DPoints_newz1
				/ (cubeFacePixel * 2));
		calculate3DPoints_startY = calculate3DPoints_newy1 / (4.0f - calculate3DPoints_newz1
				/ (cubeFacePixel * 2));

		return new CustomPoint(calculate3DPoints_startX,
				calculate3DPoints_startY, calculate3DPoints_newz1);
	}
	
	public float calculateSurfaceZvalues(int surfaceNo) {

		// The sum is four times the mean corner depth, so sorting by it orders faces as the mean
		// would.
		return cpoints[cubeSurfacePoints[surfaceNo][0]].z
				+ cpoints[cubeSurfacePoints[surfaceNo][1]].z
				+ cpoints[cubeSurfacePoints[surfaceNo][2]].z + cpoints[cubeSurfacePoints[surfaceNo][3]].z;
	}


	
//=================

	///
	///Cube drawing methods starts here
	///

	private void drawCubeSurface(Canvas canvas, int targetSurfaceNo) {
		Bitmap targetBitmap = null;
		// targetSurfaceNo is 1-based, hence the minus one.
		CubeSurface currentCubeSurface = cubeSurfaces[targetSurfaceNo - 1];

		if (currentCubeSurface.isBitmapVisible()) {
			targetBitmap = currentCubeSurface.getBitmap();
		}

		if (targetBitmap != null) {
			// Drawn at the origin of face space; the canvas matrix set by drawSurface places it on
			// the projected quad.
			canvas.drawBitmap(targetBitmap, 0, 0, mPaint);
		} else {
			// setColor also sets the alpha; the cube's opacity is put back after it.
			int alpha = mPaint.getAlpha();
			mPaint.setColor(currentCubeSurface.getColor());
			mPaint.setAlpha(alpha);

			mPaint.setStyle(Paint.Style.FILL);

			// The rectangle matches the source square, so the colour fills exactly the projected
			// face.
			canvas.drawRect(0, 0, fixedCubeFacePixel, fixedCubeFacePixel, mPaint);
		}

	}

	// surfaceNo is from 1 to 6
	public void drawSurface(Canvas c, int surfaceno) {

		// Skips 0, the default in visibleFaces.
		if (surfaceno >= 1)
		{
			surfaceno--;

			// Corner order matches fixedSrcSurfacePoints so each source corner lands on its own
			// projected corner.
			float[] targetSurfacePoints = {
					cpoints[cubeSurfacePoints[surfaceno][0]].x,
					cpoints[cubeSurfacePoints[surfaceno][0]].y,

					cpoints[cubeSurfacePoints[surfaceno][1]].x,
					cpoints[cubeSurfacePoints[surfaceno][1]].y,

					cpoints[cubeSurfacePoints[surfaceno][2]].x,
					cpoints[cubeSurfacePoints[surfaceno][2]].y,

					cpoints[cubeSurfacePoints[surfaceno][3]].x,
					cpoints[cubeSurfacePoints[surfaceno][3]].y };

			c.save();

			// With four point pairs setPolyToPoly builds a perspective mapping; save and restore
			// keep it from reaching later faces.
			mMatrix.setPolyToPoly(fixedSrcSurfacePoints, 0,
					targetSurfacePoints, 0, 4);
			c.concat(mMatrix);
			c.translate(0, 0);

			drawCubeSurface(c, surfaceno + 1);

			c.restore();
		}

	}

	
	public void processSharedPreferences(SharedPreferences sharedPreferences, String key) {
		logCustom("processSharedPreferences key=" + key);

		// A null key changes nothing, not even the transparency flag.
		if (key != null) {
			if (key.equals("key_preference_parent_checkbox_picture_or_color")) {
				isBackgroundBitmapVisible = sharedPreferences.getBoolean(key, true);
			} else if (key.equals("key_preference_background_color")) {
				colorBackground = sharedPreferences.getInt(key, Color.BLACK);
			} else if (key.equals("key_preference_cube_transparent")) {
				// A negative percentage counts as 100. For 50 the alpha becomes (int) 127.5, which
				// is 127.
				int cubeTransparentOpacityPercent = sharedPreferences.getInt(key, 100);

				if (cubeTransparentOpacityPercent < 0) {
					cubeTransparentOpacityPercent = 100;
				}

				if (cubeTransparentOpacityPercent < 100) {
					isCubeTransparent = true;
				}

				mPaint.setAlpha((int) (255f * (cubeTransparentOpacityPercent / 100f)));
			}

			// an opaque cube still counts as transparent if any face is hidden
			isCubeTransparent = false;

			// Whatever key arrived, the flag is recomputed from the current alpha and the six
			// switches key_preference_transparent_face1 to 6, each defaulting to true; a partly
			// transparent paint alone makes it true.
			if (mPaint.getAlpha() >= 255) {
				for (int i = 1; i < 7; i++) {
					boolean isTransparentCubeTemp = sharedPreferences
							.getBoolean("key_preference_transparent_face"
									+ (i), true);

					if (isTransparentCubeTemp == false) {
						Log.d(Constants.LOG_TAG, "isCubeBackgroundVisible=false");
						isCubeTransparent = true;
						break;
					}
				}
			} else {
				isCubeTransparent = true;
			}
		}
	}
	
	public void refreshAllCubeSettings() {

		// Every stored key is replayed, including ones with no branch, and each call recomputes
		// the transparency flag, so the result reflects the final alpha and face switches.
		Object[] prefKeysToProcess = mPrefs.getAll().keySet()
				.toArray();

		for (int i = 0; i < prefKeysToProcess.length; i++) {
			processSharedPreferences(
					mPrefs,
					prefKeysToProcess[i].toString());
		}
	}
	
	///
	///Cube drawing methods ends here
	///

	public void logCustom(String customLogVariableToShow) {
	}
}
