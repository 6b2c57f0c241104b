/*
 * Tests the cube face editor under Robolectric with native graphics. Each test opens
 * CubeFaceActivity with a faceId extra and draws on its MyView by dispatching touch events. It
 * taps buttons whose view ids are their icons' drawable ids and answers dialogs and child
 * activities through shadows. Results are read back from the app's shared preferences, where
 * "filePath" plus a key gives a PNG path, and from the bitmaps MyView exposes. Preference keys
 * count faces from 1 while faceId counts from 0, so face 3 uses image_face4. One test also runs a
 * RunningCube wallpaper to check that the editor's refresh broadcast makes it draw the saved face.
 */
package com.ixvadex.PaintTool;

import static com.ixvadex.smartcubelibrary.RunningCube.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvadex.ImageWorks.CropImage;
import com.ixvadex.appwidget.MyAppWidgetHostView;
import com.ixvadex.smartcubelibrary.CanvasHolder;
import com.ixvadex.smartcubelibrary.Constants;
import com.ixvadex.smartcubelibrary.MyView;
import com.ixvadex.smartcubelibrary.R;
import com.ixvadex.smartcubelibrary.RunningCube;
import com.ixvadex.smartcubelibrary.SettingsCubeFaces;
import com.ixvadex.smartcubelibrary.SettingsMain;
import com.ixvadex.smartcubelibrary.SmartCubeHelper;
import com.ixvadex.smartcubelibrary.SmartCubeMainCode;

import de.devmil.common.ui.color.ColorSelectorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The face editor as a double-tap on the cube opens it, with the free build's widget button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CubeFaceActivityTest {

	/**
	 * The Robolectric application, which holds the preferences and broadcasts for the test in
	 * progress.
	 */
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// External storage reads as mounted before any activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same preferences file the app writes, used to find saved image paths, widget ids and
		// transparency flags.
		prefs = app.getSharedPreferences(Constants.getSHARED_PREFS_NAME(app), Context.MODE_PRIVATE);
	}

	/** Opens the editor on a face with the intent the cube's double-tap sends. */
	ActivityController<CubeFaceActivity> open(int faceId) {
		Intent intent = new Intent(app, CubeFaceActivity.class);
		intent.putExtra("faceId", faceId);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() brings the editor to the resumed state, so MyView is laid out before it is
		// drawn.
		ActivityController<CubeFaceActivity> controller = Robolectric.buildActivity(CubeFaceActivity.class, intent).setup();
		// Draws the view once so it has been through a draw pass before the test touches it. The
		// returned bitmap is discarded.
		show(view(controller.get()));
		return controller;
	}

	static MyView view(Activity a) {
		return (MyView) a.findViewById(R.id.MyView);
	}

	/** What the screen shows of the face (the editor draws it as a square of screen width). */
	static Bitmap show(MyView v) {
		// Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
		// out.
		Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(screen));
		return screen;
	}

	/** A finger stroke along y from x0 to x1. */
	static void stroke(MyView v, int x0, int x1, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Moves every 10 pixels with event time t + x, so times rise along the stroke. If x1 - x0
		// is not a multiple of 10 the last move falls short, but the up event still lands at x1.
		for (int x = x0; x <= x1; x += 10)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + x1 + 10, MotionEvent.ACTION_UP, x1, y, 0));
	}

	static void tap(Activity a, int button) {
		a.findViewById(button).performClick();
	}

	/** Picks a palette colour in the colour dialog the editor shows and presses OK. */
	void pickColour(int colour) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorSelectorDialog);
		View root = dialog.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// Palette swatches are found by a content description of "#" plus the colour as eight
		// upper-case hex digits, for example "#FF00FF00" for Color.GREEN. get(0) throws if no
		// swatch has that colour.
		root.findViewsWithText(found, String.format("#%08X", colour), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		found.clear();
		// OK is found by the platform's own "OK" string, so the lookup follows the device
		// language.
		root.findViewsWithText(found, app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertFalse(dialog.isShowing());
	}

	static int faceSide() {
		return SmartCubeMainCode.fixedCubeFacePixel;
	}

	Bitmap savedImage(String key) {
		// A null path means the key was never saved. The key is passed as the failure message so
		// the report names it.
		String path = prefs.getString("filePath" + key, null);
		assertNotNull(key, path);
		Bitmap b = BitmapFactory.decodeFile(path);
		assertNotNull(path, b);
		return b;
	}

	@Test
	public void editedFaceIsSavedAndTheRunningCubeShowsIt() throws Exception {
		// the wallpaper runs on a display of the phone's size, as the live wallpaper host starts it
		android.util.DisplayMetrics m = app.getResources().getDisplayMetrics();
		// The cube gets the phone's display size so its faces match the editor's screen-width
		// square.
		RunningCube cube = new RunningCube(m.widthPixels, m.heightPixels);
		RunningCube.idle();
		cube.show();
		int face = cube.faceAtCentre();
		assertTrue(face >= 0);
		// Kept so the test can later check that the refresh replaced the face bitmap.
		Bitmap before = cube.faceBitmap(face);

		ActivityController<CubeFaceActivity> editor = open(face);
		CubeFaceActivity a = editor.get();
		MyView v = view(a);
		int w = SmartCubeMainCode.screenWidth;
		// The face is drawn as a square one screen width wide, so y = w/4 is a quarter of the way
		// down the face. That is why pixel (side/2, side/4) is painted below and (side/2,
		// side*3/4) is not.
		stroke(v, 10, w - 10, w / 4);
		assertEquals(1, v.getStackPath().size());
		// The compose button opens the colour dialog for the face background.
		tap(a, R.drawable.ic_menu_compose);
		pickColour(Color.GREEN);
		assertEquals(Color.GREEN, v.getColorBackground());

		// Pausing the editor saves the face and sends the refresh broadcast. idle() then lets the
		// cube act on it before anything is checked.
		editor.pause();
		RunningCube.idle();

		int n = face + 1;
		int side = faceSide();
		Bitmap saved = savedImage("image_face" + n);
		// The lower part of the saved face shows the green background. The upper line is covered
		// by the stroke.
		assertTrue(near(Color.GREEN, saved.getPixel(side / 2, side * 3 / 4)));
		assertFalse(near(Color.GREEN, saved.getPixel(side / 2, side / 4)));
		// The drawing is also saved alone as a layer: opaque on the stroke and fully transparent
		// where nothing was drawn.
		Bitmap layer = savedImage("image_face_layer" + n);
		assertTrue(Color.alpha(layer.getPixel(side / 2, side / 4)) > 0);
		assertEquals(0, Color.alpha(layer.getPixel(side / 2, side * 3 / 4)));
		// 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so the saved face has no widget attached.
		assertEquals(0, prefs.getInt("widget_face" + n, -1));

		// the cube got refreshFaceN and draws the edited face
		boolean told = false;
		// Every broadcast sent so far is scanned for the settings-control action whose
		// preferenceskey is refreshFaceN for this face.
		for (Intent sent : shadowOf((android.app.Application) app).getBroadcastIntents())
			told |= Constants.INTENTFILTER_SETTINGS_CONTROL.equals(sent.getAction())
					&& ("refreshFace" + n).equals(sent.getStringExtra("preferenceskey"));
		assertTrue(told);
		Bitmap after = cube.faceBitmap(face);
		// The cube holds a new bitmap object for the face rather than the one it had before the
		// edit.
		assertNotSame(before, after);
		assertTrue(near(Color.GREEN, after.getPixel(side / 2, side * 3 / 4)));
		assertTrue(near(Color.GREEN, cube.frame()));
		// Writes what the wallpaper drew to a PNG under target for checking by eye.
		cube.display.savePng("face-editor-cube.png");

		// reopened, the editor shows the saved layer with its transparency
		editor.stop().destroy();
		// The new editor instance has no drawing in memory, so the layer it shows must come from
		// storage.
		CubeFaceActivity again = open(face).get();
		Bitmap shown = view(again).getBitmapLayer();
		assertTrue(Color.alpha(shown.getPixel(side / 2, side / 4)) > 0);
		assertEquals(0, Color.alpha(shown.getPixel(side / 2, side * 3 / 4)));
		cube.stop();
	}

	@Test
	public void undoLastDeleteAllAndFingerColour() {
		CubeFaceActivity a = open(1).get();
		MyView v = view(a);
		// The first stroke is drawn in the starting finger colour, which the assertions below
		// expect to be red-dominant.
		stroke(v, 10, 200, 40);
		// The edit button opens the colour dialog for the finger colour, so only later strokes are
		// blue.
		tap(a, R.drawable.ic_menu_edit);
		pickColour(Color.BLUE);
		stroke(v, 10, 200, 120);
		assertEquals(2, v.getStackPath().size());
		Bitmap screen = show(v);
		int blue = screen.getPixel(100, 120), first = screen.getPixel(100, 40);
		// Each channel test requires a margin of 60, so anti-aliased or blended pixels still count
		// as the right colour.
		assertTrue(Integer.toHexString(blue), Color.blue(blue) > Color.red(blue) + 60);
		assertTrue(Integer.toHexString(first), Color.red(first) > Color.blue(first) + 60);

		// The delete48 button removes only the newest path. Its pixels become fully transparent
		// while the older stroke stays.
		tap(a, R.drawable.ic_input_delete48);
		assertEquals(1, v.getStackPath().size());
		screen = show(v);
		assertEquals(0, Color.alpha(screen.getPixel(100, 120)));
		assertTrue(Color.alpha(screen.getPixel(100, 40)) > 0);

		// the layer exported for a face is face-sized
		assertEquals(faceSide(), v.drawPathOnTransparentImage().getWidth());

		// undo with nothing left is a no-op after delete all
		tap(a, R.drawable.ic_menu_delete);
		// Delete-all empties the path stack and drops the layer bitmap.
		assertEquals(0, v.getStackPath().size());
		assertNull(v.getBitmapLayer());
		tap(a, R.drawable.ic_input_delete48);
		assertEquals(0, v.getStackPath().size());
	}

	@Test
	public void pictureFromGalleryIsCroppedStoredAndShown() throws Exception {
		// Face index 2, so every key in this test ends in 3.
		ActivityController<CubeFaceActivity> controller = open(2);
		CubeFaceActivity a = controller.get();
		tap(a, R.drawable.ic_menu_gallery);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// a cancelled pick starts nothing
		shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());

		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// A picked picture goes to CropImage asking for return-data at the face's pixel size, not
		// straight into the face.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertTrue(crop.getBooleanExtra("return-data", false));
		assertEquals(faceSide(), crop.getIntExtra("outputX", 0));

		// Runs the real crop activity and hands its result back to the editor, as the system
		// would.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		tap(cropper, R.id.buttonCropSave);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		// The cropped picture is stored as the face's original and becomes MyView's background.
		assertTrue(near(Color.RED, savedImage("image_face_original3").getPixel(5, 5)));
		MyView v = view(a);
		assertTrue(near(Color.RED, v.getBitmapBackground().getPixel(5, 5)));
		// The face fills a square of the view's width, so (w/2, w/2) is its centre.
		assertTrue(near(Color.RED, show(v).getPixel(v.getWidth() / 2, v.getWidth() / 2)));

		// the output helper writes the picture to the app's private files
		File out = a.OutPutPicture(a, picture, "out.png", Bitmap.CompressFormat.PNG, 100);
		assertEquals(new File(a.getFilesDir(), "out.png"), out);
		assertTrue(near(Color.RED, BitmapFactory.decodeFile(out.getPath()).getPixel(5, 5)));
	}

	@Test
	public void transparencyBoxStoresTheFlagAndSwapsTheBackground() {
		// a face as the theme install leaves it: image_faceN only, no original yet
		Bitmap picture = Bitmap.createBitmap(faceSide(), faceSide(), Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.YELLOW);
		// Writes image_face4 for face index 3, leaving image_face_original4 unset.
		new SmartCubeHelper().setCubeFaceImage(app, prefs, "image_face4", picture);
		ActivityController<CubeFaceActivity> controller = open(3);
		CubeFaceActivity a = controller.get();
		MyView v = view(a);
		CheckBox box = (CheckBox) a.findViewById(R.id.checkBoxTransparent);
		// The box starts checked. Opening the editor also copies the face into
		// image_face_original4.
		assertTrue(box.isChecked());
		assertTrue(near(Color.YELLOW, v.getBitmapBackground().getPixel(5, 5)));
		assertTrue(near(Color.YELLOW, savedImage("image_face_original4").getPixel(5, 5)));

		// Unchecking stores false under the face's key and replaces the background with the
		// checkerboard drawable.
		box.performClick();
		assertFalse(prefs.getBoolean("key_preference_transparent_face4", true));
		Bitmap checker = BitmapFactory.decodeResource(a.getResources(), R.drawable.transparentbackground);
		assertTrue(v.getBitmapBackground().sameAs(checker));

		// with the background hidden the face saved on pause is the drawing alone
		int w = SmartCubeMainCode.screenWidth, side = faceSide();
		stroke(v, 10, w - 10, w / 4);
		// pause() and stop() save the face. With the background hidden, the saved face holds only
		// the stroke.
		controller.pause().stop();
		Bitmap face = savedImage("image_face4");
		assertTrue(Color.alpha(face.getPixel(side / 2, side / 4)) > 0);
		assertEquals(0, Color.alpha(face.getPixel(side / 2, side * 3 / 4)));

		// After a restart the box stays unchecked, matching the stored flag. Checking it again
		// restores the yellow picture from the original.
		controller.restart().resume();
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(prefs.getBoolean("key_preference_transparent_face4", false));
		assertTrue(near(Color.YELLOW, v.getBitmapBackground().getPixel(5, 5)));
	}

	@Test
	public void menuOpensFaceSettingsWithTheFaceAndMainSettings() {
		CubeFaceActivity a = open(4).get();
		// Menu.FIRST + 8 opens the face settings, passing the editor's faceId as faceno.
		// Menu.FIRST + 6 opens the main settings.
		assertTrue(shadowOf(a).clickMenuItem(android.view.Menu.FIRST + 8));
		Intent faces = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsCubeFaces.class.getName(), faces.getComponent().getClassName());
		assertEquals(4, faces.getIntExtra("faceno", -1));
		assertTrue(shadowOf(a).clickMenuItem(android.view.Menu.FIRST + 6));
		assertEquals(SettingsMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetButtonInTheFreeBuildShowsBuyPro() {
		// In the free build the widget button shows the buy-pro dialog and starts no widget
		// picker.
		assertFalse(Constants.isPro(app));
		CubeFaceActivity a = open(5).get();
		tap(a, R.drawable.ic_menu_widget_add);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		assertEquals(a.getString(R.string.dialog_buypro_title), shadowOf((AlertDialog) dialog).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedWidgetIsShownAndTheDeleteButtonRemovesIt() {
		// Registers a bound widget with id 77 for a made-up provider. Face 1 gets id 77 and face 2
		// gets id 78, which has no bound widget.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, "com.example.ClockWidget");
		info.minWidth = 100;
		info.minHeight = 100;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(77, info);
		prefs.edit().putInt("widget_face1", 77).putInt("widget_face2", 78).commit();

		CubeFaceActivity a = open(0).get();
		Button delete = (Button) a.findViewById(R.id.buttonDeleteWidget);
		FrameLayout frame = (FrameLayout) a.findViewById(R.id.main_frame);
		assertEquals(View.VISIBLE, delete.getVisibility());
		MyAppWidgetHostView widget = (MyAppWidgetHostView) frame.getChildAt(0);
		assertEquals(77, widget.getAppWidgetId());
		// The frame's parent is made a square one screen width high, matching the face.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, ((View) frame.getParent()).getLayoutParams().height);
		// Loading or finishing the widget that is already shown keeps the same host view in the
		// frame rather than adding another one.
		widget = a.loadAppWidget(77);
		assertSame(frame.getChildAt(0), widget);
		widget = a.finishSetAppWidget(77);
		assertSame(frame.getChildAt(0), widget);

		// a text view in the widget is laid out again where and as large as it is
		MyAppWidgetHostView tree = new MyAppWidgetHostView(a);
		TextView text = new TextView(a);
		text.setText("12:00");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(150, 60);
		params.leftMargin = 30;
		params.topMargin = 20;
		tree.addView(text, params);
		int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		tree.measure(exactly, exactly);
		tree.layout(0, 0, 300, 300);
		tree.logChild(tree);
		// The child laid out at margins 30,20 with a 150x60 size gives the rectangle
		// (30,20)-(180,80).
		assertEquals(new Rect(30, 20, 180, 80), new Rect(text.getLeft(), text.getTop(), text.getRight(), text.getBottom()));

		// Deleting stores the invalid id for face 1, hides the button and empties the frame.
		delete.performClick();
		assertEquals(AppWidgetManager.INVALID_APPWIDGET_ID, prefs.getInt("widget_face1", -1));
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(0, frame.getChildCount());

		// an id whose widget is gone shows the placeholder picture
		a = open(1).get();
		assertTrue(((FrameLayout) a.findViewById(R.id.main_frame)).getChildAt(0) instanceof ImageView);

		// a pick that comes back without an id has nothing to configure
		a.onActivityResult(0, Activity.RESULT_OK, new Intent());
		// Face 2's key, which held 78, ends up holding the invalid id.
		assertEquals(AppWidgetManager.INVALID_APPWIDGET_ID, prefs.getInt("widget_face2", -1));
	}
}
