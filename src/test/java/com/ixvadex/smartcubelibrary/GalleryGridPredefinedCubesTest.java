/*
 * Tests the theme gallery (GalleryGridPredefinedCubes) against a local CubeServer that serves the
 * temporary folder laid out as smartcube/version2/<cube>. Each test first builds its fixtures:
 * makeCube writes solid-colour PNGs and a settings.json for each cube. It then sends the app's
 * HTTP through the JVM proxy properties to the server's port, starts the activity, and polls with
 * waitFor while the app's background tasks run. The first test follows the flow from listing to
 * preview dialog, thumb cube, and Download&Set into preferences and broadcasts. The second points
 * the proxy at a closed port to check the failure path.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvadex.cubeserver.CubeServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Themes from the cube server, served by the stand-in in stubs/ and reached through the
 * JVM's proxy setting while the app's URL stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryGridPredefinedCubesTest {

	/**
	 * A fresh folder for each test; its root is the document root handed to the server.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Only the first test sets this, so tearDown has to allow null.
	 */
	private CubeServer server;

	@After
	public void tearDown() {
		// The proxy properties are JVM-wide, so clearing them keeps later tests from sending HTTP
		// to a port that no longer listens.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void listsServerCubesPreviewsThumbsAndDownloadsTheTappedOne() throws Exception {
		// Cube folders sit under the path the app requests. Tiles are expected in the order cubeA,
		// cubeB, which are positions 0 and 1 below.
		File list = new File(tmp.getRoot(), "smartcube/version2");
		makeCube(new File(list, "cubeA"), 0);
		makeCube(new File(list, "cubeB"), 1);
		// Port 0 lets the OS pick a free port, which is read back through getPort.
		server = new CubeServer(tmp.getRoot(), 0);
		pointAppAt(server.getPort());

		GalleryGridPredefinedCubes activity = Robolectric.buildActivity(GalleryGridPredefinedCubes.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.myGridGallery);
		// Waits for both previews and for the fetch task's flag to clear, so the tiles built below
		// already carry their images.
		waitFor(() -> grid.getAdapter() != null && activity.cubePreviewImages.size() == 2
				&& !activity.isFetchImageAsyncTaskRunning);
		assertEquals(2, grid.getAdapter().getCount());
		for (int c = 0; c < 2; c++) {
			View tile = grid.getAdapter().getView(c, null, grid);
			assertEquals(c == 0 ? "cubeA" : "cubeB", ((TextView) tile.findViewById(R.id.grid_item_label)).getText().toString());
			Bitmap preview = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.imageView)).getDrawable()).getBitmap();
			// For c = 1 the expected colour is rgb(0, 210, 130). Pixel (3,3) lies inside the 60x60
			// preview.
			assertEquals(color(c, 0, "preview"), preview.getPixel(3, 3));
		}

		// Tap cubeB: the preview dialog's thumb cube loads cubeB's thumbs and thumb settings.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// The most recent dialog after the tap is the preview dialog for cubeB.
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(preview.isShowing());
		ViewGroup holder = preview.findViewById(R.id.linearLayoutForAnimatedCube2);
		// The thumb cube view is the holder's last child.
		CubeSurfaceViewThumb thumb = (CubeSurfaceViewThumb) holder.getChildAt(holder.getChildCount() - 1);
		// Thumb settings go to their own "settings.json" preferences file. The 34 awaited next is
		// cubeB's speed (33 + 1).
		SharedPreferences thumbSettings = activity.getSharedPreferences("settings.json", 0);
		// The thumb's task ends with its own refreshAll; waiting for it keeps it apart from Download's.
		waitFor(() -> thumbSettings.getInt("key_preference_speed", 0) == 34 && sentRefreshAll(activity));
		// The view gets a 150x150 layout so that drawing into the bitmap has a size.
		Bitmap frame = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		thumb.layout(0, 0, 150, 150);
		thumb.draw(new Canvas(frame));
		// The corner shows the background face's thumb: color(1, 7, "thumb") = rgb(210, 210, 60).
		assertEquals(color(1, 7, "thumb"), frame.getPixel(1, 1));
		// The cube's rotation decides which face covers the centre, so any of the six face thumbs
		// is accepted there.
		List<Integer> thumbFaces = Arrays.asList(color(1, 1, "thumb"), color(1, 2, "thumb"), color(1, 3, "thumb"),
				color(1, 4, "thumb"), color(1, 5, "thumb"), color(1, 6, "thumb"));
		assertTrue(thumbFaces.contains(frame.getPixel(75, 75)));

		// Download&Set: faces, resized background and settings into the cube's preferences.
		shadowOf(activity).clearBroadcastIntents();
		// Broadcasts were cleared just before this click, so the sentRefreshAll check at the end
		// only sees what Download&Set sends.
		preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("Cubed download and set  complete"));
		// The latest dialog is now the progress dialog, which must be dismissed once the download
		// ends.
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DOWNLOADING CUBE..", shadowOf(download).getTitle().toString());
		assertTrue(shadowOf(download).hasBeenDismissed());
		assertFalse(download.isShowing() || preview.isShowing());

		// The download writes into the cube's main preferences, named by Constants, and not into
		// the thumb settings file.
		SharedPreferences prefs = activity.getSharedPreferences(Constants.getSHARED_PREFS_NAME(activity), 0);
		// These are cubeB's settings.json values: 33 + 1 and 60 + 1.
		assertEquals(34, prefs.getInt("key_preference_speed", 0));
		assertEquals(61, prefs.getInt("key_preference_cube_size", 0));
		for (int f = 1; f <= 6; f++) {
			// Each face is read back from the path stored under filePathimage_faceN. For example,
			// face 2 must show rgb(60, 210, 200).
			Bitmap face = BitmapFactory.decodeFile(prefs.getString("filePathimage_face" + f, null));
			assertEquals(color(1, f, "face"), face.getPixel(5, 5));
		}
		// The background is resized to the display. Its width is twice the shorter side and its
		// height the longer side, so a 320x480 display gives 640x480.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bitmap background = BitmapFactory.decodeFile(prefs.getString("filePathimage_face7", null));
		assertEquals(2 * Math.min(dm.widthPixels, dm.heightPixels), background.getWidth());
		assertEquals(Math.max(dm.widthPixels, dm.heightPixels), background.getHeight());
		// Only blue is compared, within 6, because resizing blends pixels. Blue is 200 for every
		// face-kind colour.
		assertEquals(Color.blue(color(1, 7, "face")), Color.blue(background.getPixel(9, 9)), 6);

		assertTrue(sentRefreshAll(activity));
	}

	@Test
	public void serverDownShowsFailureToastAndLeavesGridEmpty() throws Exception {
		// Binds a free loopback port and closes the socket at once, so nothing listens there and
		// the app's connection fails.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		pointAppAt(closedPort);

		GalleryGridPredefinedCubes activity = Robolectric.buildActivity(GalleryGridPredefinedCubes.class).setup().get();
		// The failure toast text comes from the app's resources rather than a literal.
		String failed = activity.getString(R.string.toast_fetching_failed);
		waitFor(() -> ShadowToast.showedToast(failed));
		GridView grid = (GridView) activity.findViewById(R.id.myGridGallery);
		// On failure the adapter may never be set, or may be empty.
		assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
		assertTrue(activity.cubePreviewImages.isEmpty());
	}

	/**
	 * Scans every broadcast recorded on the activity for the settings-control action whose
	 * preferenceskey extra is "refreshAll".
	 */
	private static boolean sentRefreshAll(GalleryGridPredefinedCubes activity) {
		for (Intent sent : shadowOf(activity).getBroadcastIntents()) {
			if ("com.ixvadex.SmartCubePro.SETTINGS_CONTROL".equals(sent.getAction())
					&& "refreshAll".equals(sent.getStringExtra("preferenceskey"))) {
				return true;
			}
		}
		return false;
	}

	private static void pointAppAt(int port) {
		// http.proxyHost and http.proxyPort apply to plain HTTP URL connections across the JVM, so
		// the server receives the request at its original URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Solid colour per cube (0, 1), face (1-6, 7 = background) and kind (face, thumb, preview). */
	private static int color(int cube, int face, String kind) {
		// Blue encodes the kind: face 200, thumb 60, anything else (preview) 130. Red is 30 × face
		// (0 to 210) and green is 90 or 210 by cube, so every fixture colour differs.
		int kindValue = kind.equals("face") ? 200 : kind.equals("thumb") ? 60 : 130;
		return Color.rgb(30 * face, 90 + 120 * cube, kindValue);
	}

	/** A cube folder as the stand-in reads it: faces, background, thumbs, preview, settings.json. */
	private static void makeCube(File dir, int cube) throws IOException {
		// Creating thumb/ also creates the cube folder; the assert fails if it already exists.
		assertTrue(new File(dir, "thumb").mkdirs());
		for (int f = 1; f <= 7; f++) {
			String name = f == 7 ? "background" : "face" + f;
			// The background is 120x80 and the faces are 200x200, so the app has to rescale the
			// background; thumbs are 50x50.
			png(new File(dir, name + ".png"), f == 7 ? 120 : 200, f == 7 ? 80 : 200, color(cube, f, "face"));
			png(new File(dir, "thumb/" + name + ".png"), 50, 50, color(cube, f, "thumb"));
		}
		// The preview uses face 0, so its red is 0, which sets it apart from every face and
		// background.
		png(new File(dir, "preview.png"), 60, 60, color(cube, 0, "preview"));
		// Speed is 33 + cube and size is 60 + cube, so cubeB yields 34 and 61. The
		// picture-or-colour flag is set true.
		String settings = "{\"key_preference_speed\":" + (33 + cube) + ",\"key_preference_cube_size\":" + (60 + cube)
				+ ",\"key_preference_parent_checkbox_picture_or_color\":true}";
		Files.write(new File(dir, "settings.json").toPath(), settings.getBytes(StandardCharsets.UTF_8));
	}

	private static void png(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so each pixel reads back as exactly the erased colour.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}

	/** Runs the main looper while the app's background tasks talk to the server. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms (about 10 s). Each round runs the main looper so results
		// posted by background threads get delivered.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// After the last sleep, one more idle gives the condition a final chance before the
		// timeout assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for the app", done.getAsBoolean());
	}
}
