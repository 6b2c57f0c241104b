/*
 * Seeds two face images through SmartCubeHelper into the DbAdapter store, which leaves a row id
 * under each image key. The wallpaper service's engine is then created and its queued work
 * drained. The checks cover the upgrade it performs: a toast, the old key removed, a file path key
 * pointing to a JPEG in the files directory with the pixels kept, and the old row's blob gone.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixvadex.smartcube.SmartCube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Faces an old version kept as DbAdapter rows (row ids in prefs) move to files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeTest {

	@Test
	public void firstWallpaperStartMovesOldFaceRowsToFiles() {
		Context app = RuntimeEnvironment.getApplication();
		// This is the preference file the app itself reads, so the engine sees the seeded row ids.
		SharedPreferences prefs = app.getSharedPreferences(Constants.getSHARED_PREFS_NAME(app), 0);
		DbAdapter old = new DbAdapter(app).open();
		SmartCubeHelper helper = new SmartCubeHelper();
		// Each 30x30 PNG is stored as a database row, and its row id is recorded under the image
		// key, as checked below.
		helper.saveBinaryToPreferences(prefs, old, "image_face1",
				helper.getBitmaptoByte(SaveLoadCubeTest.solid(30, Color.RED), android.graphics.Bitmap.CompressFormat.PNG, 100));
		helper.saveBinaryToPreferences(prefs, old, "image_face_layer1",
				helper.getBitmaptoByte(SaveLoadCubeTest.solid(30, Color.TRANSPARENT), android.graphics.Bitmap.CompressFormat.PNG, 100));
		long row = prefs.getLong("image_face1", -1);
		assertTrue(row > 0);
		// The adapter is closed before the engine is created, since the engine has its own adapter
		// on the same data.
		old.close();

		ServiceController<SmartCube> service = Robolectric.buildService(SmartCube.class).create();
		CubeEngine engine = (CubeEngine) service.get().onCreateEngine();
		// The upgrade runs as queued work, so nothing is moved until the looper is drained.
		RunningCube.idle();

		assertTrue(ShadowToast.showedToast("Upgrade completed..."));
		assertFalse(prefs.contains("image_face1"));
		String face = prefs.getString("filePathimage_face1", null);
		assertEquals(new File(app.getFilesDir(), "smartcubeimage_face1.jpeg").getPath(), face);
		// The face file keeps red at (3,3), and the layer keeps alpha 0, so both images survived
		// the move.
		assertEquals(Color.RED, BitmapFactory.decodeFile(face).getPixel(3, 3));
		String layer = prefs.getString("filePathimage_face_layer1", null);
		assertEquals(0, Color.alpha(BitmapFactory.decodeFile(layer).getPixel(3, 3)));
		// The engine's own adapter is queried, so the blob must be gone from the store it reads.
		assertNull(engine.dbadapter.getCONTENTPROVIDER_Blob(row));
		// Destroying the service ends the engine before the next test.
		service.destroy();
	}
}
