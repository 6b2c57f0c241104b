/*
 * Tests the two cube preview activities, the launcher activity that opens the live wallpaper
 * chooser, and the tabbed settings host. Before each test, freshProcess resets SmartCubeMainCode's
 * static drawing state. drawPreview draws one frame into the view's CanvasHolder bitmap and reads
 * the pixel at the static cube centre. assertMenuStartsSettingsAndPicker checks the same two menu
 * items in both preview screens.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The preview screens, the wallpaper chooser and the tabbed settings host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	@Before
	public void newProcess() {
		// The cube keeps its drawing state in static fields, so values left by earlier tests would
		// otherwise carry over.
		RunningCube.freshProcess();
	}

	/** Menu: Settings is Menu.FIRST, Set wallpaper the next id, in both preview screens. */
	void assertMenuStartsSettingsAndPicker(Activity activity) {
		// Menu.FIRST is 1, so item 1 is Settings and item 2 is Set wallpaper.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(SettingsMain.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(2);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		// The picker intent must name the wallpaper service component explicitly.
		assertEquals(new ComponentName("com.ixvadex.smartcube", "com.ixvadex.smartcube.SmartCube"),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	int drawPreview(CubeSurfaceView view) {
		view.drawFrameLWP();
		// The cast works because the view's holder is a CanvasHolder, whose bitmap receives the
		// frame.
		CanvasHolder display = (CanvasHolder) view.getHolder();
		return display.bitmap.getPixel(SmartCubeMainCode.cubePositionX, SmartCubeMainCode.cubePositionY);
	}

	@Test
	public void launcherPreviewDrawsTheCubeAndMenuWorks() throws Exception {
		ActivityController<SmartCubeActivity> controller = Robolectric.buildActivity(SmartCubeActivity.class).setup();
		SmartCubeActivity activity = controller.get();
		// Loading runs in AsyncTasks, so they are drained before the surface view is checked and
		// drawn.
		RunningCube.idle();
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.linearLayoutCubeView);
		assertEquals(activity.cubeSurfaceView, holder.getChildAt(0));
		assertTrue(RunningCube.near(WallpaperTest.FACE, drawPreview(activity.cubeSurfaceView)));
		assertMenuStartsSettingsAndPicker(activity);

		// the surface goes when the screen is left and comes back when it resumes
		CanvasHolder display = (CanvasHolder) activity.cubeSurfaceView.getHolder();
		// The system destroys the surface while the screen is away; after restart and resume, the
		// view must be registered again on the same holder.
		controller.pause().stop();
		activity.cubeSurfaceView.surfaceDestroyed(display);
		controller.restart().resume();
		assertTrue(display.callbacks.contains(activity.cubeSurfaceView));
		controller.pause().stop().destroy();
	}

	@Test
	public void settingsPreviewShowsTheSettingsCube() {
		ActivityController<Settings3DActivity> controller = Robolectric.buildActivity(Settings3DActivity.class).setup();
		Settings3DActivity activity = controller.get();
		// The cube centre must be drawn, while the corner (3,3) stays the black background.
		assertNotEquals(Color.BLACK, drawPreview(activity.cubeSurfaceView));
		assertEquals(Color.BLACK, ((CanvasHolder) activity.cubeSurfaceView.getHolder()).bitmap.getPixel(3, 3));
		assertMenuStartsSettingsAndPicker(activity);
		controller.pause().stop().destroy();
	}

	@Test
	public void openActivitySendsChooserAndFinishesOnResult() {
		OpenActivity activity = Robolectric.buildActivity(OpenActivity.class).setup().get();
		// The chooser is started for a result, with a toast telling the user where to look.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertEquals("Slide down for SmartCube in the list.", ShadowToast.getTextOfLatestToast());
		// A cancelled result is enough to finish the activity.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openActivityToastsWhenNoChooserExists() {
		// With checkActivities on, starting an intent that no activity resolves fails, so the
		// chooser counts as missing and the activity stays open.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		OpenActivity activity = Robolectric.buildActivity(OpenActivity.class).setup().get();
		assertEquals("LIVE WALLPAPER CHOOSER can not be found.", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void tabbedSettingsHostUpFinishesAndDialogsBuild() {
		SettingsFragmentActivity activity = Robolectric.buildActivity(SettingsFragmentActivity.class).setup().get();
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Both dialog ids must build a dialog that shows; each is dismissed before the next.
		for (int id : new int[] { SettingsFragmentActivity.DIALOG_INFO, SettingsFragmentActivity.DIALOG_BUY_PRO }) {
			activity.showDialog(id);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertNotNull(dialog);
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// The home (up) item finishes the host.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
