/*
 * Drives the cube edit screen's background flow end to end with native graphics. A two-colour PNG
 * is written to the cache, and the select-background entry starts a chooser. The picked file URI
 * is returned to the settings, which then start the crop activity. The crop helper runs twice,
 * once to rotate and once to save. The helper builds CropImage from the request the settings
 * started, clicks one button, hands that activity's result code and intent back to the settings,
 * and drains the main looper so the follow-up work has run. The checks cover request codes, crop
 * extras sized from the display, the rotated temporary file, the saved face 7 image and the
 * broadcast that names it.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.ixvadex.ImageWorks.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The cube edit screen's background picture: pick, crop (with a rotation on the way), saved as face 7, wallpaper told. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsCubeEditBackgroundTest {

	/** Runs CropImage on the request, presses the button and hands the result back. */
	private static void crop(SettingsCubeEdit settings, ShadowActivity.IntentForResult request, int button) {
		// The crop activity is built from the exact intent the settings started, so its data,
		// outputX/outputY and isRotatedImage extras are whatever the settings put there.
		CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
		crop.findViewById(button).performClick();
		// Returning the result on request.intent lets the shadow match it to the pending request,
		// so the settings get it under that request's code.
		shadowOf(settings).receiveResult(request.intent, shadowOf(crop).getResultCode(),
				shadowOf(crop).getResultIntent());
		// Without draining the looper, the next started request or the files read below could
		// still be missing when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void selectedPictureIsCroppedRotatedSavedAsFace7AndSentToTheWallpaper() throws Exception {
		// AsyncTask work now runs inline on the calling thread, so rotating and saving finish
		// inside the click and result calls rather than later.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SettingsCubeEdit settings = Robolectric.buildActivity(SettingsCubeEdit.class).setup().get();

		// 600x300: left half red, right half blue
		Bitmap b = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		// The image is 600 wide and 300 tall, red where x < 300 and blue from x = 300. After a
		// quarter turn it becomes 300 by 600 with the halves stacked, which the later size and
		// pixel checks rely on.
		b.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(b).drawRect(300, 0, 600, 300, blue);
		File file = new File(settings.getCacheDir(), "background.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri picture = Uri.fromFile(file);

		// The shown pick request uses request code 7, and the crop request that follows uses 107.
		settings.findPreference("key_preference_select_background").performClick(settings.getPreferenceScreen());
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(7, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		Intent getContent = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());

		// Returning RESULT_OK with the file URI as data is what makes the settings start CropImage
		// on that same URI.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(107, request.requestCode);
		assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(picture, request.intent.getData());
		DisplayMetrics dm = settings.getResources().getDisplayMetrics();
		// The crop asks for twice the shorter display side by the longer side. For example, a
		// 480x800 display gives outputX 960 and outputY 800, whatever the orientation.
		int width = Math.min(dm.widthPixels, dm.heightPixels), height = Math.max(dm.widthPixels, dm.heightPixels);
		assertEquals(2 * width, request.intent.getIntExtra("outputX", 0));
		assertEquals(height, request.intent.getIntExtra("outputY", 0));

		// rotate: the settings turn the image into tempBitmapName and start the crop again on it
		crop(settings, request, R.id.buttonCropRotate);
		// After rotating, the settings start a fresh crop with the same code 107 and the original
		// URI. They flag isRotatedImage, and the turned pixels are read from tempBitmapName in the
		// app's files directory.
		request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(107, request.requestCode);
		assertTrue(request.intent.getBooleanExtra("isRotatedImage", false));
		assertEquals(picture, request.intent.getData());
		Bitmap rotated = BitmapFactory.decodeFile(settings.getFileStreamPath(SettingsCubeEdit.tempBitmapName).getPath());
		// Turning 600x300 by a quarter gives 300 wide and 600 tall.
		assertEquals(300, rotated.getWidth());
		assertEquals(600, rotated.getHeight());

		crop(settings, request, R.id.buttonCropSave);
		// The saved face's location is found only through this preference key, which stores a file
		// path.
		String path = settings.getPreferenceManager().getSharedPreferences().getString("filePathimage_face7", null);
		Bitmap face7 = BitmapFactory.decodeFile(path);
		assertEquals(2 * width, face7.getWidth());
		assertEquals(height, face7.getHeight());
		// turned clockwise, the red half is on top
		assertEquals(Color.RED, face7.getPixel(width, 2));
		assertEquals(Color.BLUE, face7.getPixel(width, height - 3));
		// The crop's own output file must be gone once the settings have saved face 7.
		assertFalse(settings.getFileStreamPath(CropImage.croppedFileName).exists());

		// The first broadcast tells the wallpaper which preference key changed.
		Intent sent = shadowOf(settings.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.ixvadex.SmartCubePro.SETTINGS_CONTROL", sent.getAction());
		assertEquals("filePathimage_face7", sent.getStringExtra("preferenceskey"));
	}
}
