/*
 * Shows the 3D cube preview in portrait, with action bar items that open the settings screen or
 * set the cube as the live wallpaper. initComponents opens the database adapter and builds the
 * CubeSurfaceView, and onDestroy closes the adapter and unregisters the view's receiver. The view
 * is told about visibility in onResume and onPause. An analytics session runs from onStart to
 * onStop.
 */
package com.ixvadex.smartcubelibrary;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

public class Settings3DActivity extends SherlockActivity {
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_SET_WALLPAPER = Menu.FIRST + 1;
	DbAdapter dbadapter;
	CubeSurfaceView cubeSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets a 32-bit RGBA window format before the surface view is added. initComponents,
		// including setContentView, runs before super.onCreate.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		initComponents();
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onResume() {
		super.onResume();
		cubeSurfaceView.onVisibilityChanged(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cubeSurfaceView.onVisibilityChanged(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbadapter.close();
		// The receiver belongs to the surface view's main code object, and unregistering it here
		// ties its lifetime to this activity.
		unregisterReceiver(cubeSurfaceView.smartCubeMainCode.myBroadcastReceiver);

	}

	public void initComponents() {
		dbadapter = new DbAdapter(this);
		dbadapter.open();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.smartcubeactivity);
		// The adapter was opened just above and is handed to the view already open.
		cubeSurfaceView = new CubeSurfaceView(this, dbadapter,true);
		LinearLayout linearLayoutCubeView = (LinearLayout) this
				.findViewById(R.id.linearLayoutCubeView);
		linearLayoutCubeView.addView(cubeSurfaceView);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItem2 = menu.add(Menu.NONE, MENU_SET_WALLPAPER,
				Menu.NONE, getString(R.string.menu_set_wallpaper));
		menuItem2.setIcon(R.drawable.ic_menu_set_wallpaper);
		menuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem menuItem = menu.add(Menu.NONE, MENU_SETTINGS,
				Menu.NONE, getString(R.string.menu_settings));
		menuItem.setIcon(R.drawable.ic_menu_preferences);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTINGS: {
			Intent i = new Intent(this, SettingsMain.class);
			// FLAG_ACTIVITY_NEW_TASK launches the settings screen as a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return true;
		}

		case MENU_SET_WALLPAPER: {

			Intent intent = new Intent();
			// From Jelly Bean on, an intent can open one named live wallpaper, this package's
			// SmartCube class, directly. Older versions fall back to the general live wallpaper
			// chooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
						WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(getPackageName(), getPackageName()
								+ ".SmartCube"));
			} else {
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			}
			startActivity(intent);

			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

}
