package com.ixvadex.smartcubelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixvadex.smartcube.SmartCube;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test side: the live wallpaper as the host runs it (service bound, engine made, drawn on a
 * display stand-in), for the tests that need the running cube.
 */
public class RunningCube {
	public final CanvasHolder display;
	final ServiceController<SmartCube> service;
	final CubeEngine engine;

	/** Creates the service and its engine; call idle, then show, as the host would let it run. */
	public RunningCube(int width, int height) {
		freshProcess();
		display = new CanvasHolder(width, height);
		service = Robolectric.buildService(SmartCube.class).create();
		engine = (CubeEngine) service.get().onCreateEngine();
		engine.onCreate(display);
	}

	/** The cube keeps its drawing state in static fields: set them as a new process has them. */
	static void freshProcess() {
		SmartCubeMainCode.Bitmap_Background = null;
		SmartCubeMainCode.isBackgroundBitmapVisible = true;
		SmartCubeMainCode.colorBackground = Color.BLACK;
		SmartCubeMainCode.cubeFacePixel = 200;
		SmartCubeMainCode.screenWidth = SmartCubeMainCode.screenHeight = 0;
	}

	/**
	 * Shows the wallpaper and draws a frame a moment after start, so the turning cube is off the
	 * edge-on pose of time zero.
	 */
	public void show() {
		engine.onSurfaceChanged(display, PixelFormat.RGBA_8888, display.bitmap.getWidth(), display.bitmap.getHeight());
		engine.onVisibilityChanged(true);
		engine.smartCubeMainCode.calculateScreenResulotion(display);
		engine.smartCubeMainCode.calculateCubePositions();
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		frame();
	}

	/** Draws a frame and returns the pixel at the cube's centre. */
	public int frame() {
		engine.smartCubeMainCode.drawFrame(display);
		return display.bitmap.getPixel(SmartCubeMainCode.cubePositionX, SmartCubeMainCode.cubePositionY);
	}

	/** The face drawn at the cube's centre, as a double-tap there would name it. */
	public int faceAtCentre() {
		return engine.smartCubeMainCode.tappedInWhichFace(SmartCubeMainCode.cubePositionX, SmartCubeMainCode.cubePositionY);
	}

	public Bitmap faceBitmap(int faceId) {
		return SmartCubeMainCode.cubeSurfaces[faceId].getBitmap();
	}

	/** Whether two colours are alike, as a face or background colour is after scaling. */
	public static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	/** Lets the app's AsyncTasks (one serial executor) finish, then runs what they and broadcasts posted. */
	public static void idle() {
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				if (!done.await(20, TimeUnit.SECONDS))
					throw new AssertionError("AsyncTasks still running");
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void stop() {
		engine.onDestroy();
		service.destroy();
	}
}
