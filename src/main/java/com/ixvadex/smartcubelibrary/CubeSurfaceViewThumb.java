/*
 * Plain View that renders a thumbnail cube by handing its Canvas to SmartCubeMainCodeThumb in
 * onDraw, while the main code's redraw Runnable just calls invalidate. View size and cube centre
 * go into static fields of SmartCubeMainCodeThumb, shared by all thumbnails.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.ixvadex.smartcubelibrary.pojo.ServerCube;

import java.io.File;

public class CubeSurfaceViewThumb extends View {
	SmartCubeMainCodeThumb smartCubeMainCodeThumb;
	Context context;

	/**
	 * Static, so setting it pauses redraw requests for every thumbnail at once.
	 */
	public static boolean isScrolling = false;

	private final Runnable mDrawCube = new Runnable() {
		public void run() {

			if (!isScrolling) {
				invalidate();
			}
		}
	};

	public CubeSurfaceViewThumb(Context context, File zipFile,
			ServerCube serverCube, SharedPreferences mysharedPrefs,
			boolean isDownload) {
		super(context);

		logCustom("CubeEngine()");

		smartCubeMainCodeThumb = new SmartCubeMainCodeThumb(context, mDrawCube,
				zipFile, serverCube, mysharedPrefs, isDownload);

		smartCubeMainCodeThumb.onCreate();

		invalidate();
		smartCubeMainCodeThumb.onVisibilityChanged(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		SmartCubeMainCodeThumb.screenWidth = w;
		SmartCubeMainCodeThumb.screenHeight = h;
		// The cube is centred: a 200 by 300 view puts it at 100, 150.
		SmartCubeMainCodeThumb.cubePositionX = SmartCubeMainCodeThumb.screenWidth / 2;
		SmartCubeMainCodeThumb.cubePositionY = SmartCubeMainCodeThumb.screenHeight / 2;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		smartCubeMainCodeThumb.drawFrame(canvas);

	}

	public void logCustom(String log) {

		Log.d(Constants.LOG_TAG, log);
	}

}
