/*
 * Embeds the cube in a regular view hierarchy. It builds a SmartCubeMainCode with the caller's
 * settings-cube flag, forwards touches, preference changes and surface events to it, and redraws
 * through drawFrameLWP. Unlike CubeEngine, the constructor itself runs onCreate, position
 * calculation, visibility and a first draw. Surface callbacks are dropped on destroy and re-added
 * through onVisibilityChanged. Surface size goes into the same static SmartCubeMainCode fields the
 * engine writes.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvadex.mobilerisecommonlibrary.Log;

public class CubeSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		SharedPreferences.OnSharedPreferenceChangeListener {
	SmartCubeMainCode smartCubeMainCode;
	Context context;
	DbAdapter dbadapter;

	private final Runnable mDrawCube = new Runnable() {
		public void run() {

			drawFrameLWP();
		}
	};

	public CubeSurfaceView(Context context, DbAdapter dbadapter,
			boolean isSettingsCube) {
		super(context);
		// RGBA_8888 gives the surface a per-pixel alpha channel.
		getHolder().setFormat(PixelFormat.RGBA_8888);

		logCustom("CubeEngine()");

		this.dbadapter = dbadapter;

		smartCubeMainCode = new SmartCubeMainCode(context, dbadapter,
				mDrawCube, true, isSettingsCube);

		smartCubeMainCode.mPrefs
				.registerOnSharedPreferenceChangeListener(this);

		smartCubeMainCode.onCreate();
		smartCubeMainCode.calculateCubePositions();

		smartCubeMainCode.onVisibilityChanged(true, this.getHolder());

		// register our interest in hearing about changes to our surface
		SurfaceHolder mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);

		smartCubeMainCode.mOffset = 0.5f;
		// The cube starts centred: with screenWidth 1080, offsetX becomes -540. screenWidth is
		// whatever static value was last stored.
		smartCubeMainCode.offsetX = -SmartCubeMainCode.screenWidth / 2;

		drawFrameLWP();

	}

	public void drawFrameLWP() {
		SurfaceHolder mHolder = this.getHolder();

		smartCubeMainCode.drawFrame(mHolder);
	}

	public void logCustom(String log) {

		Log.d(Constants.LOG_TAG, log);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		smartCubeMainCode.onTouchEvent(event);

		// Returning true claims the gesture, so the MOVE and UP events that follow DOWN keep
		// arriving.
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		smartCubeMainCode.processSharedPreferences(sharedPreferences, key);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		logCustom(" surfaceChanged");
		smartCubeMainCode.onSurfaceChanged(holder, format, width, height);

		drawFrameLWP();

	}

	public void surfaceCreated(SurfaceHolder holder) {
		logCustom(" onCreate(SurfaceHolder surfaceHolder)");

		// Writes the shared static size, overwriting any value another engine or view stored.
		SmartCubeMainCode.screenWidth = holder.getSurfaceFrame().width();
		SmartCubeMainCode.screenHeight = holder.getSurfaceFrame().height();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		logCustom(" surfaceDestroyed");
		smartCubeMainCode.onVisibilityChanged(false, holder);

		// Stops surface callbacks for this view once its surface is destroyed; onVisibilityChanged
		// adds them back when the screen resumes.
		holder.removeCallback(this);
	}

	/**
	 * Not a View override, so callers must invoke it themselves; only the visible case
	 * re-registers the surface callback.
	 */
	public void onVisibilityChanged(boolean visible) {
		smartCubeMainCode.onVisibilityChanged(visible, this.getHolder());
		if (visible) {
			getHolder().addCallback(this);
		}

	}

}
