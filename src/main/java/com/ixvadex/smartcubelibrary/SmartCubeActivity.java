/*
 * Hosts the cube renderer in a portrait activity. An opened DbAdapter is passed to a
 * CubeSurfaceView, which is added to the layout. The view is told when it becomes visible or
 * hidden in onResume and onPause. onDestroy closes the database and unregisters the view's
 * broadcast receiver. The menu opens SettingsMain or the system's live wallpaper picker.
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

public class SmartCubeActivity extends SherlockActivity {

	CubeSurfaceView cubeSurfaceView;
	DbAdapter dbadapter;
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_SET_WALLPAPER = MENU_SETTINGS + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window pixel format is set to RGBA_8888 before any content is created.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		// initComponents runs before super.onCreate, so the database, layout and surface view
		// exist once the superclass call returns.
		initComponents();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the view it is visible again. onPause sends false.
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
		// Unregisters the receiver held by the view's smartCubeMainCode. This needs
		// cubeSurfaceView from initComponents.
		unregisterReceiver(cubeSurfaceView.smartCubeMainCode.myBroadcastReceiver);
	}

	public void initComponents() {
		// The adapter is opened before the view receives it. onDestroy closes it.
		dbadapter = new DbAdapter(this);
		dbadapter.open();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.smartcubeactivity);

		cubeSurfaceView = new CubeSurfaceView(this, dbadapter, false);
		LinearLayout linearLayoutCubeView = (LinearLayout) findViewById(R.id.linearLayoutCubeView);
		linearLayoutCubeView.addView(cubeSurfaceView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The set-wallpaper item is added before settings. Both show in the action bar when there
		// is room.
		MenuItem item6 = menu.add(0, MENU_SET_WALLPAPER, 0,
				getString(R.string.menu_set_wallpaper));

		item6.setIcon(R.drawable.ic_menu_set_wallpaper);
		item6.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem item1 = menu.add(0, MENU_SETTINGS, 0,
				getString(R.string.menu_settings));
		item1.setIcon(R.drawable.ic_menu_preferences);
		item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case MENU_SETTINGS:

			Intent detailIntent = new Intent(this, SettingsMain.class);
			// FLAG_ACTIVITY_NEW_TASK starts the settings screen as a new task.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(detailIntent);

			break;
		case MENU_SET_WALLPAPER:

			Intent intent = new Intent();

			// On API 16 and later, the intent names this app's SmartCube component, so package p
			// opens the preview of p.SmartCube directly. Older versions get the generic live
			// wallpaper chooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
						WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(getPackageName(),
								getPackageName() + ".SmartCube"));
			} else {
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			}
			startActivity(intent);

			break;

		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;

	}

}
