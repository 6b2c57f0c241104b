/*
 * Groups helpers for cube face images. It decodes, scales and compresses bitmaps, serializes
 * objects to bytes, and stores face images in one of two ways. One is a blob in a DbAdapter table,
 * with the row id kept in SharedPreferences under the face key. The other is a file, with its path
 * kept under "filePath"+key. Reading a face through getCubeFaceImage, or running
 * processOldVersionCompatibility, moves a blob-backed face to a file: the blob is read, then the
 * key, row and old file are removed, then the bitmap is saved and its path recorded.
 */
package com.ixvadex.smartcubelibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SmartCubeHelper {
	private static final String LOG_TAG = "SmartCube";

	// Constructor
	public SmartCubeHelper() {
	}

	/**
	 * Compresses the bitmap into an in-memory buffer and returns its bytes; quality is the 0 to
	 * 100 hint Bitmap.compress takes, which lossless formats such as PNG ignore.
	 */
	public byte[] getBitmaptoByte(Bitmap mBitmap,
			Bitmap.CompressFormat compressformat, int quality) {
		ByteArrayOutputStream screenShotImageOutputStream = new ByteArrayOutputStream();
		mBitmap.compress(compressformat, quality,
				screenShotImageOutputStream);
		return screenShotImageOutputStream.toByteArray();
	}

	public static void sendBroadCastToLiveWallpaperService(Context context,
			String action) {
		Intent active = new Intent();
		// The broadcast carries the settings-control action, and the caller's action string
		// travels in the "preferenceskey" extra.
		active.setAction(Constants.INTENTFILTER_SETTINGS_CONTROL);

		active.putExtra("preferenceskey", action);
		// Request code 0 with FLAG_UPDATE_CURRENT maps every call to the same PendingIntent, whose
		// extras are replaced by the latest call before it is sent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				active, PendingIntent.FLAG_UPDATE_CURRENT);
		// A failed send, such as on a cancelled PendingIntent, is dropped silently, so callers get
		// no signal.
		try {
			pendingIntent.send();
		} catch (Exception e) {
		}
	};

	/**
	 * Decodes the image at image_path, subsampled toward xwidth x yheight; returns null if the
	 * file can't be decoded or any exception occurs.
	 */
	public Bitmap getProcessedBitmap(String image_path, int xwidth, int yheight) {

		Bitmap tempBitmap = null;

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options; with inJustDecodeBounds set
			// no pixels are allocated and decodeFile returns null.
			options.inJustDecodeBounds = true;
			tempBitmap = BitmapFactory.decodeFile(image_path, options);
			// Both bounds stay -1 when the file is missing or is not a decodable image.
			if (options.outHeight == -1 && options.outWidth == -1) {
				tempBitmap = null;
			} else {

				int width = options.outWidth;
				int height = options.outHeight;

				float scaleWidth = ((float) width) / xwidth;
				float scaleHeight = ((float) height) / yheight;
				// The factor is the smaller ratio rounded down, so neither side falls below its
				// target. A 2000x1500 image for 480x800 gives ratios 4.17 and 1.875, so factor 1.
				// For 400x300 the ratios are 5 and 5, so factor 5, which the decoder rounds down
				// to the power of two 4.
				int scaleFactorInt = (int) Math.floor(Math.min(scaleWidth,
						scaleHeight));
				// An image smaller than the target gives a ratio below 1; clamping to 1 keeps it
				// at full size instead of upsampling.
				if (scaleFactorInt < 1) {
					scaleFactorInt = 1;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = scaleFactorInt;
				tempBitmap = BitmapFactory.decodeFile(image_path, options);
			}
		} catch (Exception e) {
		}
		return tempBitmap;
	}

	public static boolean isOrientationVertical(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowmanager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowmanager.getDefaultDisplay().getMetrics(metrics);

		Log.v("orienatation",
				metrics.widthPixels + "" + metrics.heightPixels);

		// Integer division yields 0 only when width is less than height. So 480x800 gives 0
		// (true), 800x480 gives 1 (false), and a square screen counts as not vertical.
		return metrics.widthPixels / metrics.heightPixels < 1;
	}

	/**
	 * Stretches the bitmap to exactly newWidth x newHeight with filtering, so aspect ratio is not
	 * kept; returns null if scaling throws, for example on a null bitmap.
	 */
	public Bitmap getScaledBitmap(Bitmap originalBitmap, int newWidth,
			int newHeight) {

		Bitmap tempBitmap = null;

		try {
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			tempBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width,
					height, matrix, true);

		} catch (Exception e) {
		}
		return tempBitmap;

	}

	/**
	 * Saves through HelperFile under the name "smartcube"+key+".jpeg" and returns the path
	 * HelperFile reports; a null bitmap returns null without touching storage.
	 */
	public String saveCanvasToFile(Context context, String preferenceItemKey,
			Bitmap bitmapToSave) {

		Log.d(LOG_TAG, "SmartCubeHelper  saveCanvasToFile key="
				+ preferenceItemKey);

		String filePath = null;
		if (bitmapToSave == null) {
			return null;
		}

		String fileName = "smartcube" + preferenceItemKey + ".jpeg";

		HelperFile helperFile = new HelperFile();
		filePath = helperFile.saveImagetoFile(context, fileName, bitmapToSave);

		return filePath;

	}

	public String getFilePathFromPreferences(Context context,
			SharedPreferences sharedPreferences, String preferenceItemKey) {
		String filePath = null;

		if (preferenceItemKey != null) {

			Log.d(LOG_TAG,
					"SmartCubeHelper  getFilePathFromPreferences key="
							+ preferenceItemKey);

			try {
				// Looks under the bare key first, then under "filePath"+key, which is where
				// setCubeFaceImage records the path.
				filePath = sharedPreferences.getString(preferenceItemKey, null);
				if (filePath == null) {
					filePath = sharedPreferences.getString("filePath"
							+ preferenceItemKey, null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Repeats the fallback for the case where the bare key holds a non-String value, such
			// as a long row id. Its getString throws ClassCastException, which skips the fallback
			// inside the try above.
			if (filePath == null) {
				try {
					filePath = sharedPreferences.getString("filePath"
							+ preferenceItemKey, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}

	/**
	 * A null key, or a key with no stored path, returns null; otherwise decoding is left to
	 * HelperFile.
	 */
	public Bitmap getBitmapFromFile(Context context,
			SharedPreferences sharedPreferences, String preferenceItemKey) {

		Bitmap bitmapLoaded = null;

		if (preferenceItemKey != null) {

			Log
					.d(LOG_TAG, "SmartCubeHelper  getBitmapFromFile key="
							+ preferenceItemKey);

			String filePath = getFilePathFromPreferences(context,
					sharedPreferences, preferenceItemKey);

			if (filePath != null) {

				HelperFile helperFile = new HelperFile();
				bitmapLoaded = helperFile.getBitmapImageFromFile(filePath);

			}

		}
		return bitmapLoaded;

	}

	public long saveBinaryToDatabase(DbAdapter dbadapter, long binaryId,
			byte[] binaryToSave) {

		boolean isDataSaved = false;

		// Empty input returns -1 without touching the database.
		if (binaryToSave.length < 1) {
			return -1;
		}

		String mime_type = "object";

		// Only a positive id is tried as an update. Zero, -1 or a failed update fall through to an
		// insert whose returned id replaces binaryId, so callers must keep the returned value.
		if (binaryId > 0) {
			isDataSaved = dbadapter.updateTableCONTENTPROVIDER(binaryId,
					mime_type, binaryToSave);

		}

		if (!isDataSaved) {

			binaryId = dbadapter.insertTableCONTENTPROVIDER(mime_type,
					binaryToSave);
		}

		return binaryId;

	}

	public void setCubeFaceImage(Context context,
			SharedPreferences sharedPreferences, String key,
			Bitmap processedBitmapOriginal) {

		// A null bitmap makes saveCanvasToFile return null, and that null path is then recorded.
		String filePath = saveCanvasToFile(context, key,
				processedBitmapOriginal);

		setCubeFaceImage(context, sharedPreferences, key, filePath);

	}

	public void setCubeFaceImage(Context context,
			SharedPreferences sharedPreferences, String key, String filePath) {

		Log.d(LOG_TAG, "SmartCubeHelper  setCubeFaceImage key=" + key);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		Log.d(LOG_TAG, "SmartCubeHelper  setCubeFaceImage filePath="
				+ filePath);
		// The path and the per-face picture flag go into one editor, so a single commit writes
		// both together.
		editor.putString("filePath" + key, filePath);
		editor.putBoolean(
				"key_preference_parent_checkbox_picture_face"
						+ key, true);
		editor.commit();
	}

	public void setCubeFaceWidget(Context context,
			SharedPreferences sharedPreferences, String key, int appWidgetId) {

		Log.d(LOG_TAG, "SmartCubeHelper  setCubeFaceWidget key=" + key);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, appWidgetId);
		editor.commit();

	}

	public int getCubeFaceWidgetId(Context context,
			SharedPreferences sharedPreferences, String key) {

		Log.d(LOG_TAG, "SmartCubeHelper  getCubeFaceWidgetId key=" + key);

		// Returns 0 when no widget id has been stored for the key.
		int appWidgetId = sharedPreferences.getInt(key, 0);
		return appWidgetId;

	}

	public void resetCubeFaces(SharedPreferences sharedPreferences,
			DbAdapter dbadapter, String key) {

		SharedPreferences.Editor editor = sharedPreferences.edit();

		// The row id must be read before the key is removed; afterwards getLong would return the
		// default -1.
		long rowId = sharedPreferences.getLong(key, -1);

		editor.remove(key);
		editor.commit();

		dbadapter.deleteCONTENTPROVIDER_ENTRY(rowId);

		// After the preference and row are gone, the image file recorded for this face is deleted
		// too.
		resetCubeFaces(sharedPreferences, key);

	}

	/**
	 * Deletes the file whose path is stored under "filePath"+key; the path preference itself is
	 * left in place.
	 */
	public void resetCubeFaces(SharedPreferences sharedPreferences, String key) {
		HelperFile helperFile = new HelperFile();
		String filePath = sharedPreferences.getString("filePath" + key, null);
		if (filePath != null) {
			helperFile.deleteFile(filePath);
		}
	}

	public void saveBinaryToPreferences(SharedPreferences sharedPreferences,
			DbAdapter dbadapter, String key, byte[] binaryToSave) {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The existing row id, or -1 if none, is passed on so saveBinaryToDatabase updates that
		// row in place. The id it returns, which may be new or -1 for empty input, overwrites the
		// stored one.
		long rowId = sharedPreferences.getLong(key, -1);
		rowId = saveBinaryToDatabase(dbadapter, rowId, binaryToSave);

		editor.putLong(key, rowId);
		editor.commit();

	}

	public long getCubeFaceImageRowId(SharedPreferences sharedPreferences,
			String key) {

		long rowId = -1;

		try {
			// Returns -1 when the key is absent or getLong throws, for example because the key
			// holds a String.
			rowId = sharedPreferences.getLong(key, -1);
		} catch (Exception e) {
		}

		return rowId;

	}

	public Bitmap getCubeFaceImage(Context context,
			SharedPreferences sharedPreferences, DbAdapter dbadapter, String key) {

		Bitmap bitmap = null;

		long rowId = getCubeFaceImageRowId(sharedPreferences, key);

		// A positive row id means the face is still stored as a database blob.
		if (rowId > 0) {

			try {
				bitmap = dbadapter.getCONTENTPROVIDER_Bitmap(rowId);
				if (bitmap != null) {
					// Reset must come before setCubeFaceImage. It removes the row id key, the row,
					// and the file under the current "filePath"+key, so running it afterwards
					// would delete the freshly saved file. Later calls then find no row id and
					// read the file.
					resetCubeFaces(sharedPreferences, dbadapter, key);
					setCubeFaceImage(context, sharedPreferences, key, bitmap);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		else {

			// A face without a row id is loaded from its stored file path.
			bitmap = getBitmapFromFile(context, sharedPreferences, key);
		}

		return bitmap;

	}

	public byte[] getBinareyFromPreferences(SharedPreferences sharedPreferences,
			DbAdapter dbadapter, String key) {

		byte[] binaryBitmap;
		long rowId = sharedPreferences.getLong(key, -1);
		// Only a missing id (-1) returns null; a stored 0 is still passed to the adapter.
		if (rowId < 0) {
			return null;
		}

		binaryBitmap = dbadapter.getCONTENTPROVIDER_Blob(rowId);

		return binaryBitmap;

	}

	/**
	 * Uses Java object serialization, so the object graph must be Serializable. On IOException the
	 * trace is printed and whatever bytes reached the buffer are returned, possibly none.
	 */
	public byte[] saveObjectToBinary(Object SerializableObject) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream outStream;
		try {
			outStream = new ObjectOutputStream(baos);

			outStream.writeObject(SerializableObject);
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] buffer = baos.toByteArray();
		return buffer;

	}

	public Object loadObjectFromBinary(byte[] buffer) {

		Object objectFromBinary = null;

		// A null buffer, an I/O error or an unknown class all yield null.
		if (buffer != null) {

			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

			try {
				ObjectInputStream inStream = new ObjectInputStream(bais);
				objectFromBinary = inStream.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return objectFromBinary;

	}

	public Bitmap getBitmapFromFile(String path) {
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks for ARGB_8888 so colour and alpha are kept at full depth; decodeFile returns null
		// when the path can't be decoded.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;

	}

	public static Bitmap getBitmapFromResource(Context context, int intDrawableId) {
		Bitmap bitmap= null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Same ARGB_8888 preference as file decoding, applied to a drawable resource.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap=BitmapFactory.decodeResource(context.getResources(),
				intDrawableId,options);
		return bitmap;
	}

	// ////////////////// VERSION SETTING STARTS

	public void saveVersionCode(Context context,
			SharedPreferences sharedPreferences) {

		SharedPreferences.Editor editor = sharedPreferences.edit();

		// A value of -1 means no version is stored. Only the first call writes, so the saved value
		// stays the version code current at that first call.
		int versionCode = sharedPreferences.getInt("versionCode", -1);

		if (versionCode == -1) {
			editor.putInt("versionCode", getVersionCode(context));
			editor.commit();
		}
	}

	public void processOldVersionCompatibility(Context context,
			SharedPreferences sharedPreferences, DbAdapter dbadapter) {
		// Indexes 1 through 7 give three key families each, 21 keys in all, each moved from a
		// database row to a file. Keys without a positive row id are left unchanged.
		for (int i = 1; i < 8; i++) {
			changeDatabaseKeyForCompatilibilityForUpgrade(context,
					sharedPreferences, dbadapter,
					SmartCubeMainCode.PREFERENCE_FACE_IMAGE + i);

			changeDatabaseKeyForCompatilibilityForUpgrade(
					context,
					sharedPreferences,
					dbadapter,
					SmartCubeMainCode.PREFERENCE_FACE_IMAGE_ORIGINAL + i);

			changeDatabaseKeyForCompatilibilityForUpgrade(context,
					sharedPreferences, dbadapter,
					"image_face_layer" + i);
		}
	}

	/**
	 * Returns 0 if the package info can't be found.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;

	}

	// //////////////////VERSION SETTING ENDS

	public void changeDatabaseKeyForCompatilibilityForUpgrade(Context context,
			SharedPreferences sharedPreferences, DbAdapter dbadapter, String key) {

		// Performs the same move as the database branch of getCubeFaceImage but discards the
		// bitmap; reset precedes the save for the same reason.
		long rowId = getCubeFaceImageRowId(sharedPreferences, key);

		if (rowId > 0) {

			try {
				Bitmap bitmap = dbadapter.getCONTENTPROVIDER_Bitmap(rowId);
				if (bitmap != null) {
					resetCubeFaces(sharedPreferences, dbadapter, key);
					setCubeFaceImage(context, sharedPreferences, key, bitmap);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
