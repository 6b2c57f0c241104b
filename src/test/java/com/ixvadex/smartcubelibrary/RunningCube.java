package com.ixvadex.smartcubelibrary;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;

import com.ixvadex.smartcube.SmartCube;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test side: the live wallpaper as the host runs it (service bound, engine made, drawn on a
 * display stand-in), for tests outside this package that need the running cube.
 */
public class RunningCube {
	public final CanvasHolder display;
	final ServiceController<SmartCube> service;
	final CubeEngine engine;

	/** Creates the service and its engine; call idle, then show, as the host would let it run. */
	public RunningCube(int width, int height) {
		display = new CanvasHolder(width, height);
		service = Robolectric.buildService(SmartCube.class).create();
		engine = (CubeEngine) service.get().onCreateEngine();
		engine.onCreate(display);
	}

	public void show() {
		engine.onSurfaceChanged(display, PixelFormat.RGBA_8888, display.bitmap.getWidth(), display.bitmap.getHeight());
		engine.smartCubeMainCode.calculateScreenResulotion(display);
		engine.smartCubeMainCode.calculateCubePositions();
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

	public void stop() {
		engine.onDestroy();
		service.destroy();
	}
}
