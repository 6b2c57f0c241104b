package com.ixvadex.smartcubelibrary;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service: it keeps the image database open while it lives and gives each
 * wallpaper a CubeEngine that draws the cube.
 */
public class SmartCube extends WallpaperService {

	DbAdapter dbadapter;

	@Override
	public void onCreate() {
		super.onCreate();
		dbadapter = new DbAdapter(this);
		dbadapter.open();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbadapter.close();
	}

	@Override
	public Engine onCreateEngine() {
		return new CubeEngine(this, dbadapter);
	}
}
