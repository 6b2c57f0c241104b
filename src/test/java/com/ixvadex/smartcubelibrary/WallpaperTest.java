/*
 * Starts a RunningCube on a 480x800 display before each test, shows it with queued work drained on
 * both sides, and stops it afterwards. One test stops the cube itself and clears the field so the
 * stop is not repeated. Tests read the engine's SmartCubeMainCode, and several values on it are
 * static (face size, cube position, xrot, surfaces), so they are read from the class. frame()
 * draws through RunningCube and returns a colour the tests compare as the display's centre. The
 * tests cover the default theme, touch rotation and double tap, pinch zoom, settings broadcasts,
 * receiver permission, depth sorting and transparency.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixvadex.smartcubelibrary.RunningCube.near;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvadex.PaintTool.CubeFaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/** The wallpaper service, its engine and the cube it draws, as the host runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * These are the default theme's face and background colours, always compared with near(),
	 * never exactly.
	 */
	static final int FACE = Color.rgb(230, 120, 20);
	static final int BACKGROUND = Color.rgb(20, 40, 110);

	RunningCube cube;
	CubeEngine engine;
	CanvasHolder display;

	/** Binds the service as the host does, makes its engine and shows it on the display. */
	@Before
	public void startWallpaper() {
		cube = new RunningCube(480, 800);
		engine = cube.engine;
		display = cube.display;
		// Draining before show lets first-run setup, such as installing the default faces, finish
		// before the engine becomes visible.
		RunningCube.idle();
		cube.show();
		RunningCube.idle();
	}

	@After
	public void stopWallpaper() {
		// The null check covers the permission test, which stops the cube itself and clears the
		// field.
		if (cube != null)
			cube.stop();
	}

	int frame() {
		return cube.frame();
	}

	@Test
	public void firstRunInstallsDefaultThemeAndFrameShowsIt() throws Exception {
		SharedPreferences prefs = engine.smartCubeMainCode.mPrefs;
		// Faces 1 to 7 must each have a stored path to an existing file, including face 7, which
		// the edit screen uses for the background picture.
		for (int i = 1; i <= 7; i++) {
			String path = prefs.getString("filePathimage_face" + i, null);
			assertNotNull("face " + i, path);
			assertTrue(new File(path).exists());
		}
		int centre = frame();
		display.savePng("wallpaper-frame.png");
		assertTrue("cube face at the centre", near(FACE, centre));
		// Pixel (3,3) is in the display corner, away from the cube.
		assertTrue("background in the corner", near(BACKGROUND, display.bitmap.getPixel(3, 3)));
	}

	MotionEvent event(long down, long at, int action, float x, float y) {
		return MotionEvent.obtain(down, at, action, x, y, 0);
	}

	@Test
	public void dragRotatesAndDoubleTapOpensTheFace() {
		frame();
		SmartCubeMainCode code = engine.smartCubeMainCode;
		// Touches start at the cube's centre position taken from the static fields.
		float x = SmartCubeMainCode.cubePositionX, y = SmartCubeMainCode.cubePositionY;
		float xrot = code.xrot;
		long t = SystemClock.uptimeMillis();
		engine.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
		// An 80 px downward drag in two moves must change xrot before the finger lifts.
		engine.onTouchEvent(event(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 40));
		engine.onTouchEvent(event(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 80));
		assertNotEquals(xrot, code.xrot, 0.0001f);
		engine.onTouchEvent(event(t, t + 150, MotionEvent.ACTION_UP, x, y + 80));

		frame();
		// The face is computed after a redraw, so it matches the rotated cube that the taps hit.
		int face = code.tappedInWhichFace((int) x, (int) y);
		// Moving t 1 s past the drag keeps the taps from joining it.
		t += 1000;
		engine.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
		engine.onTouchEvent(event(t, t + 40, MotionEvent.ACTION_UP, x, y));
		// The second DOWN, 120 ms after the first, completes the double tap that opens
		// CubeFaceActivity with faceId. The -2 default makes a missing extra fail, and face >= 0
		// shows the tap hit a face.
		engine.onTouchEvent(event(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y));
		Intent started = shadowOf(cube.service.get()).getNextStartedActivity();
		assertEquals(CubeFaceActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(face, started.getIntExtra("faceId", -2));
		assertTrue(face >= 0);
	}

	@Test
	public void pinchZoomsTheCube() {
		frame();
		int before = SmartCubeMainCode.cubeFacePixel;
		float x = SmartCubeMainCode.cubePositionX, y = SmartCubeMainCode.cubePositionY;
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		// The second pointer gets id 1 so the two pointers differ from the default id of the
		// first.
		pointers[1].id = 1;
		// Each step puts the fingers 20 px further out on each side, so their distance grows from
		// 40 to 200 px. That spread must enlarge cubeFacePixel.
		for (int step = 1; step <= 5; step++) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			a.x = x - 20 * step; a.y = y;
			b.x = x + 20 * step; b.y = y;
			// These are two pointers with zero meta state, zero button state, precision 1 on both
			// axes, and zero device, edge, source and flags. The stream is moves only, with no
			// DOWN.
			engine.onTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 2, pointers,
					new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertTrue(SmartCubeMainCode.cubeFacePixel > before);
	}

	@Test
	public void settingsReachTheRunningCube() throws Exception {
		Context context = cube.service.get();
		SharedPreferences prefs = engine.smartCubeMainCode.mPrefs;
		prefs.edit().putInt("key_preference_cube_size", 60).commit();
		// Committing the size must update the cube with no idle in between. 60 gives 80 + 3 * 60 =
		// 260, just as the setup screen's 40 gives 200.
		assertEquals(80 + 3 * 60, SmartCubeMainCode.cubeFacePixel);

		// Spoiling the value first proves that refreshAll reloads the size from preferences.
		SmartCubeMainCode.cubeFacePixel = 123;
		SmartCubeHelper.sendBroadCastToLiveWallpaperService(context, "refreshAll");
		RunningCube.idle();
		assertEquals(80 + 3 * 60, SmartCubeMainCode.cubeFacePixel);

		Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		// Face 2's file is overwritten in place, and refreshFace2 must reload it into
		// cubeSurfaces[1], one index lower than the face number.
		try (FileOutputStream out = new FileOutputStream(prefs.getString("filePathimage_face2", null))) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SmartCubeHelper.sendBroadCastToLiveWallpaperService(context, "refreshFace2");
		RunningCube.idle();
		assertEquals(Color.GREEN, SmartCubeMainCode.cubeSurfaces[1].getBitmap().getPixel(5, 5));

		// The reset removes the size key but keeps face paths, and face 2 shows the default
		// theme's colour again at (100,100).
		SmartCubeHelper.sendBroadCastToLiveWallpaperService(context, "resetCube");
		RunningCube.idle();
		assertNull(prefs.getAll().get("key_preference_cube_size"));
		assertNotNull(prefs.getString("filePathimage_face1", null));
		assertTrue(near(FACE, SmartCubeMainCode.cubeSurfaces[1].getBitmap().getPixel(100, 100)));
	}

	/**
	 * Returns the receiver registration belonging to this cube's code, or null once it has been
	 * unregistered.
	 */
	static ShadowApplication.Wrapper registration(SmartCubeMainCode code) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver == code.myBroadcastReceiver)
				return w;
		return null;
	}

	@Test
	public void onlyHoldersOfTheAppPermissionReachTheCubeUntilItsEngineIsDestroyed() {
		SmartCubeMainCode code = engine.smartCubeMainCode;
		// Senders must hold this permission for the registered receiver to receive their
		// broadcasts.
		assertEquals("com.ixvadex.smartcube.permission.SETTINGS_CONTROL", registration(code).broadcastPermission);
		cube.stop();
		// Clearing the field stops the @After method from stopping the cube a second time.
		cube = null;
		assertNull(registration(code));
	}

	@Test
	public void facesOfEqualDepthAreAllSorted() throws InterruptedException {
		SmartCubeMainCode code = engine.smartCubeMainCode;
		code.scrollCubeEnabled = true;
		// xrot is static and set through the class. A yrot of a quarter of pi is the case the test
		// name calls faces of equal depth.
		SmartCubeMainCode.xrot = 0;
		code.yrot = (float) (Math.PI / 4);
		// Sorting runs on a daemon thread with a 10 s join, so a hang fails the test instead of
		// blocking the run or keeping the JVM alive.
		Thread sorting = new Thread(code::calculate3dCube);
		sorting.setDaemon(true);
		sorting.start();
		sorting.join(10000);
		assertFalse("sorting hangs", sorting.isAlive());
		// All six faces must end up in the sorting table.
		assertEquals(6, code.hashtableForVisibilitySorting.size());
	}

	@Test
	public void transparencyHoldsForColourFaces() {
		SharedPreferences.Editor edit = engine.smartCubeMainCode.mPrefs.edit();
		// Every face is switched from picture to plain white before cube transparency 50 is
		// stored.
		for (int i = 1; i <= 6; i++)
			edit.putBoolean("key_preference_parent_checkbox_picture_face" + i, false)
					.putInt("key_preference_background_color_face" + i, Color.WHITE);
		edit.putInt("key_preference_cube_transparent", 50).commit();
		int centre = frame();
		// A red below the face colour's and a blue above the background's show that the background
		// mixes into the centre. The failure message prints the colour in hex.
		assertTrue(Integer.toHexString(centre), Color.red(centre) < 230 && Color.blue(centre) > Color.blue(BACKGROUND));
	}
}
