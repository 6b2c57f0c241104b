/*
 * Tests the My cubes screen (GalleryGrid) over the smartcube/cubes folder on mounted external
 * storage. Fixtures come from SaveLoadCubeTest: giveCube puts faces and a speed into the live
 * preferences, and SaveLoadCube writes them to cube1.zip. A hand-built cube2.zip holds settings
 * only. The tile helpers build views through the grid's adapter. RunningCube.idle is called after
 * each action that starts background work, so its AsyncTasks finish and posted results run before
 * anything is asserted.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** My cubes lists the saved zips, previews one, sets it, renames and deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryGridTest {
	/**
	 * The cubes folder, set in insertCard once storage reports as mounted.
	 */
	File cubes;

	@Before
	public void insertCard() {
		// Without the mounted state the external storage directory counts as unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cubes = new File(Environment.getExternalStorageDirectory(), "smartcube/cubes");
	}

	static GridView grid(GalleryGrid activity) {
		return (GridView) activity.findViewById(R.id.myGridGallery);
	}

	static View tile(GalleryGrid activity, int position) {
		GridView grid = grid(activity);
		// A null convertView makes the adapter build a fresh tile on each call.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String label(GalleryGrid activity, int position) {
		return ((TextView) tile(activity, position).findViewById(R.id.grid_item_label)).getText().toString();
	}

	/** Long-press a tile and pick an entry of its context menu, as a user does. */
	static void contextMenu(GalleryGrid activity, int position, int item) {
		GridView grid = grid(activity);
		// The context menu appears as an alert dialog whose items are clicked by index. The test
		// uses 0 for rename and 1 for delete.
		grid.showContextMenuForChild(grid.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Rename and delete may finish in background tasks, so they are drained before the caller
		// asserts.
		RunningCube.idle();
	}

	@Test
	public void listsPreviewsSetsRenamesAndDeletesCubes() throws Exception {
		// Speed 42 is saved into cube1.zip. The live preferences are then overwritten with cube 7,
		// so a later 42 can only come from the zip.
		SharedPreferences prefs = SaveLoadCubeTest.giveCube(RuntimeEnvironment.getApplication(), 42);
		new SaveLoadCube(RuntimeEnvironment.getApplication()).saveCube();
		SaveLoadCubeTest.giveCube(RuntimeEnvironment.getApplication(), 7);
		// A cube zip without faces or preview.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(cubes, "cube2.zip")))) {
			// The entry name carries a leading slash, matching the paths the app writes, as
			// checked in SaveLoadCubeTest.
			out.putNextEntry(new ZipEntry("/settings.json"));
			out.write("{\"key_preference_speed\":9,\"key_preference_cube_transparent\":50}".getBytes(StandardCharsets.UTF_8));
		}

		GalleryGrid activity = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		assertEquals(2, grid(activity).getAdapter().getCount());
		assertEquals("cube1.zip", label(activity, 0));
		ImageView preview = tile(activity, 0).findViewById(R.id.imageView);
		// A cube with a saved preview shows it at 150 px wide.
		assertEquals(150, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		assertEquals("cube2.zip", label(activity, 1));
		ImageView none = tile(activity, 1).findViewById(R.id.imageView);
		// A zip without a preview still gets a BitmapDrawable, but one that holds no bitmap.
		assertNull(((BitmapDrawable) none.getDrawable()).getBitmap());

		// cube2's preview draws its colour faces with the cube's transparency
		grid(activity).performItemClick(tile(activity, 1), 1, 1);
		RunningCube.idle();
		View thumb = ((LinearLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.linearLayoutForAnimatedCube)).getChildAt(0);
		// Layout gives the thumb view a size. Advancing the clock 2500 ms turns the cube away from
		// its start pose before drawing.
		thumb.layout(0, 0, 200, 200);
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		thumb.draw(new Canvas(shown));
		// The failure message shows the centre pixel in hex.
		assertTrue(Integer.toHexString(shown.getPixel(100, 100)), Color.red(shown.getPixel(100, 100)) < 0x40);
		// Dismissing it makes the next getLatestAlertDialog return the dialog opened for cube1.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Tap cube1: its cube turns in the preview dialog; Set loads it and tells the wallpaper.
		grid(activity).performItemClick(tile(activity, 0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		LinearLayout holder = dialog.findViewById(R.id.linearLayoutForAnimatedCube);
		assertTrue(holder.getChildAt(0) instanceof CubeSurfaceViewThumb);
		// The positive button is Set.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RunningCube.idle();
		// 42 rather than 7 shows the settings came from cube1.zip.
		assertEquals(42, prefs.getInt("key_preference_speed", 0));
		for (int i = 1; i <= 7; i++) {
			String path = prefs.getString("filePathimage_face" + i, null);
			// Faces are restored to smartcubeimage_faceN.jpeg in the app's files folder. For
			// example, face 3 must show faceColor(3, 42) = rgb(90, 42, 200).
			assertEquals(new File(activity.getFilesDir(), "smartcubeimage_face" + i + ".jpeg").getPath(), path);
			assertEquals(SaveLoadCubeTest.faceColor(i, 42), BitmapFactory.decodeFile(path).getPixel(5, 5));
		}
		// The last broadcast sent must be the refreshAll message to the wallpaper.
		Intent refresh = shadowOf(activity).getBroadcastIntents().get(shadowOf(activity).getBroadcastIntents().size() - 1);
		assertEquals(Constants.INTENTFILTER_SETTINGS_CONTROL, refresh.getAction());
		assertEquals("refreshAll", refresh.getStringExtra("preferenceskey"));
		assertTrue(activity.isFinishing());

		// Rename cube1 to "ocean": it stays a zip; then delete cube2.
		activity = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		contextMenu(activity, 0, 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText(" ocean ");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RunningCube.idle();
		assertTrue(new File(cubes, "ocean.zip").isFile());
		// After the rename, ocean.zip is listed second, so position 0 is cube2.zip, which item 1
		// deletes next.
		assertEquals("ocean.zip", label(activity, 1));

		contextMenu(activity, 0, 1);
		assertEquals(1, grid(activity).getAdapter().getCount());
		assertEquals("ocean.zip", label(activity, 0));
		assertTrue(!new File(cubes, "cube2.zip").exists());
	}

	@Test
	public void missingOrEmptyCubesFolderGivesEmptyGrid() {
		// First the folder does not exist at all; then it exists but is empty. Both must give an
		// empty adapter rather than a crash.
		GalleryGrid activity = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		assertEquals(0, grid(activity).getAdapter().getCount());
		assertTrue(cubes.mkdirs());
		activity = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		assertEquals(0, grid(activity).getAdapter().getCount());
	}
}
