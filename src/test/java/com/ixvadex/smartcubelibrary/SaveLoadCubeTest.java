/*
 * Tests how a cube is saved to cubeN.zip and how its preview is built. giveCube stores
 * solid-colour faces 1 to 7, a transparent layer and a speed in the app's preferences. Other test
 * classes reuse it, along with faceColor and solid, to set up cubes. The save test reads the zip
 * back entry by entry. The preview test calls PeviewBitmapGenerator directly with colour settings
 * and an empty thumb folder.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipFile;

/** The Save entry of SettingsMain writes cubeN.zip with settings, faces, thumbs and preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLoadCubeTest {
	/**
	 * The cubes folder on mocked external storage, set once it reports as mounted.
	 */
	File cubes;

	@Before
	public void insertCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cubes = new File(Environment.getExternalStorageDirectory(), "smartcube/cubes");
	}

	static int faceColor(int face, int cube) {
		// The cube number becomes the green channel, so it must stay within 0 to 255. For example,
		// face 7 of cube 42 is rgb(210, 42, 200).
		return Color.rgb(30 * face, cube, 200);
	}

	static Bitmap solid(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Faces 1-7 in solid colours, a see-through layer on face 1 and a speed, stored as the app does. */
	static SharedPreferences giveCube(Context context, int cube) {
		// Faces are stored through SmartCubeHelper into the same preferences file the wallpaper
		// uses.
		SharedPreferences prefs = context.getSharedPreferences(Constants.getSHARED_PREFS_NAME(context), 0);
		SmartCubeHelper helper = new SmartCubeHelper();
		for (int i = 1; i <= 7; i++) {
			helper.setCubeFaceImage(context, prefs, "image_face" + i, solid(80, faceColor(i, cube)));
		}
		// A 40x40 fully transparent layer on face 1, used to check that transparency survives
		// saving.
		helper.setCubeFaceImage(context, prefs, "image_face_layer1", solid(40, Color.TRANSPARENT));
		// commit writes synchronously, so the speed is in place before anything reads it.
		prefs.edit().putInt("key_preference_speed", cube).commit();
		return prefs;
	}

	static Bitmap bitmap(ZipFile zip, String name) throws IOException {
		try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void saveEntryWritesNumberedCubeZips() throws Exception {
		giveCube(RuntimeEnvironment.getApplication(), 42);
		SettingsMain settings = Robolectric.buildActivity(SettingsMain.class).setup().get();
		Preference save = settings.findPreference("key_preference_save_cube");
		// Two clicks save twice, which must give cube1.zip and then cube2.zip.
		save.performClick(settings.getPreferenceScreen());
		save.performClick(settings.getPreferenceScreen());

		assertTrue(ShadowToast.showedToast("Cube Saved.."));
		String[] saved = cubes.list();
		Arrays.sort(saved);
		assertArrayEquals(new String[] { "cube1.zip", "cube2.zip" }, saved);
		try (ZipFile zip = new ZipFile(new File(cubes, "cube1.zip"))) {
			String json = new String(zip.getInputStream(zip.getEntry("/settings.json")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(json, json.contains("\"key_preference_speed\":42"));
			for (int i = 1; i <= 7; i++) {
				assertEquals(faceColor(i, 42), bitmap(zip, "/smartcubeimage_face" + i + ".jpeg").getPixel(5, 5));
				// Thumbs are scaled down to 20 px wide, so their colour is checked with near
				// rather than exactly.
				Bitmap thumb = bitmap(zip, "/thumb/smartcubeimage_face" + i + ".jpeg");
				assertEquals(20, thumb.getWidth());
				assertTrue(RunningCube.near(faceColor(i, 42), thumb.getPixel(10, 10)));
			}
			// Layers keep their transparency whatever their file name says, and get no thumb.
			assertEquals(0, Color.alpha(bitmap(zip, "/smartcubeimage_face_layer1.jpeg").getPixel(5, 5)));
			assertNull(zip.getEntry("/thumb/smartcubeimage_face_layer1.jpeg"));
			Bitmap preview = bitmap(zip, "/preview/preview.png");
			// The preview is 150 px wide. Its corner shows the background face 7 colour.
			assertEquals(150, preview.getWidth());
			assertTrue(RunningCube.near(faceColor(7, 42), preview.getPixel(2, 2)));
		}
	}

	@Test
	public void previewKeepsTheTransparencyOfColourFaces() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("cube", 0);
		// A white background colour and cube transparency 50, with no face images stored.
		prefs.edit().putInt("key_preference_background_color", Color.WHITE).putInt("key_preference_cube_transparent", 50).commit();
		File noThumbs = new File(app.getCacheDir(), "thumb");
		noThumbs.mkdirs();
		// The thumb folder is empty, so the preview must draw colour faces. The test expects their
		// transparency to let the white background raise the centre's red above 0x60.
		int centre = new PeviewBitmapGenerator(app, noThumbs, prefs).getCubePreview(150, 150).getPixel(75, 75);
		assertTrue(Integer.toHexString(centre), Color.red(centre) > 0x60);
	}
}
