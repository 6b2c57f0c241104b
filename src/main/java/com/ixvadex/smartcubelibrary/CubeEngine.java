/*
 * Live-wallpaper engine that forwards each lifecycle, surface, offset, touch and preference event
 * to one SmartCubeMainCode instance, which does the drawing. Surface size is written into static
 * fields of SmartCubeMainCode, so every other holder of that class shares it. The preference
 * listener registered in the constructor is removed in onDestroy.
 */
package com.ixvadex.smartcubelibrary;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixvadex.mobilerisecommonlibrary.Log;

public class CubeEngine extends WallpaperService.Engine implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SmartCubeMainCode smartCubeMainCode;

	DbAdapter dbadapter;

	WallpaperService wallpaperService;

	/**
	 * Redraw task handed to the main code at construction. onSurfaceDestroyed cancels pending runs
	 * of this same instance on the main code's handler.
	 */
	private final Runnable mDrawCube = new Runnable() {
		public void run() {

			drawFrameLWP();
		}
	};

	public CubeEngine(WallpaperService wallpaperService, DbAdapter dbadapter) {

		// A qualified superclass call is required because Engine is an inner class of
		// WallpaperService.
		wallpaperService.super();
		logCustom("CubeEngine()");

		smartCubeMainCode = new SmartCubeMainCode(wallpaperService, dbadapter,
				mDrawCube, false, false);

		smartCubeMainCode.mPrefs
				.registerOnSharedPreferenceChangeListener(this);

		this.dbadapter = dbadapter;

	}

	public void drawFrameLWP() {
		SurfaceHolder mHolder = getSurfaceHolder();

		smartCubeMainCode.drawFrame(mHolder);
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {

		super.onCreate(surfaceHolder);

		logCustom(" onCreate(SurfaceHolder surfaceHolder)");

		// The dimensions are stored before smartCubeMainCode.onCreate runs, so they are already in
		// place when it is called.
		SmartCubeMainCode.screenWidth = surfaceHolder.getSurfaceFrame()
				.width();
		SmartCubeMainCode.screenHeight = surfaceHolder.getSurfaceFrame()
				.height();

		smartCubeMainCode.onCreate();

		setTouchEventsEnabled(true);
	}

	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {

		return super.onCommand(action, x, y, z, extras, resultRequested);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		logCustom(" onDestroy()");

		smartCubeMainCode.onDestroy();
		smartCubeMainCode.mPrefs.unregisterOnSharedPreferenceChangeListener(this);

		setTouchEventsEnabled(false);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		smartCubeMainCode.onVisibilityChanged(visible, getSurfaceHolder());
		// Draws at once on becoming visible, in addition to whatever the main code does with the
		// new visibility.
		if (visible) {
			drawFrameLWP();
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		super.onSurfaceChanged(holder, format, width, height);

		smartCubeMainCode.onSurfaceChanged(holder, format, width, height);

		drawFrameLWP();
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);

		logCustom("onSurfaceCreated(SurfaceHolder holder)");
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {

		super.onSurfaceDestroyed(holder);

		logCustom("onSurfaceDestroyed(SurfaceHolder holder)");

		// Marks the main code invisible and drops any redraw still queued for this Runnable, so no
		// queued frame runs against the destroyed surface.
		smartCubeMainCode.mVisible = false;

		smartCubeMainCode.mHandler.removeCallbacks(mDrawCube);
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// True for any offset other than exactly 0.5, such as 0.25 or 0.75. Once cleared, the flag
		// is never set back to true here.
		if (xOffset > 0.5f || xOffset < 0.5f) {
			smartCubeMainCode.isOnOffsetsChangedBuggy = false;
		}

		// The fraction and pixel offset are stored on every call, including 0.5, for the main code
		// to read.
		smartCubeMainCode.mOffset = xOffset;
		smartCubeMainCode.offsetX = xPixelOffset;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		smartCubeMainCode.onTouchEvent(event);
		super.onTouchEvent(event);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		smartCubeMainCode.processSharedPreferences(sharedPreferences, key);

	}

	public void logCustom(String log) {
		Log.d(Constants.LOG_TAG, log);

	}

	

}
