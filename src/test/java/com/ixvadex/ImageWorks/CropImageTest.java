/*
 * Tests the crop activity under Robolectric with native graphics, so real bitmaps are encoded,
 * decoded and drawn. Before each test a 400x200 PNG is written to the cache dir, red on its left
 * half and blue on its right. Each test starts CropImage with an intent that carries the picture's
 * Uri and the aspect and output extras. It then presses buttons or drags on the crop view and
 * reads the result through the activity's shadow. The colour at known output pixels shows which
 * part of the picture was cropped, so a frame in the wrong place or at the wrong scale fails the
 * assertions.
 */
package com.ixvadex.ImageWorks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvadex.smartcubelibrary.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The crop activity as SettingsCubeEdit and CubeFaceActivity start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	/** 400x200, left half red, right half blue. */
	private Uri picture;

	/**
	 * Runs before every test, so each test starts from the same freshly written file.
	 */
	@Before
	public void makePicture() throws Exception {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// The rectangle's right and bottom edges are exclusive, so columns 200..399 are blue and
		// columns 0..199 stay red.
		new Canvas(b).drawRect(200, 0, 400, 200, blue);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless and ignores the quality value, so the exact Color.RED and Color.BLUE
			// values survive, as the assertEquals checks below need.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture = Uri.fromFile(f);
	}

	/**
	 * The aspect extras set the frame's width-to-height ratio and the output extras set the
	 * result's pixel size. Each test adds return-data or isRotatable itself.
	 */
	private static Intent crop(Uri data, int aspectX, int aspectY, int outputX, int outputY) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
		i.setData(data);
		i.putExtra("aspectX", aspectX);
		i.putExtra("aspectY", aspectY);
		i.putExtra("outputX", outputX);
		i.putExtra("outputY", outputY);
		return i;
	}

	private static CropImage start(Intent i) {
		// setup() drives the activity through create, start and resume and makes it visible, so
		// its views are laid out and sized before a test reads or touches them.
		return Robolectric.buildActivity(CropImage.class, i).setup().get();
	}

	/**
	 * performClick runs the click listener at once, so the returned shadow already holds any
	 * result the listener set.
	 */
	private static ShadowActivity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a);
	}

	/**
	 * Sends one down, one move and one up event, 10 ms apart. The move jumps straight to the end
	 * point, so the view sees a single large displacement.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void saveReturnsTheCropAtTheAskedSizeBothWaysAndCancelReturnsNothing() {
		// return-data: the centred square frame (x 100..300) comes back as the 50x50 bitmap "data"
		Intent i = crop(picture, 1, 1, 50, 50);
		i.putExtra("return-data", true);
		ShadowActivity result = click(start(i), R.id.buttonCropSave);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals(picture, result.getResultIntent().getData());
		Bitmap data = result.getResultIntent().getParcelableExtra("data");
		assertEquals(50, data.getWidth());
		assertEquals(50, data.getHeight());
		// The 200-pixel frame is scaled by 4 into 50 pixels. Output x 5 comes from picture x
		// 100+5*4=120, which is red, and output x 45 comes from x 280, which is blue.
		assertEquals(Color.RED, data.getPixel(5, 25));
		assertEquals(Color.BLUE, data.getPixel(45, 25));

		// without return-data: a file whose path is the action, the extras still there
		result = click(start(crop(picture, 2, 1, 80, 40)), R.id.buttonCropSave);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Intent r = result.getResultIntent();
		assertEquals(picture, r.getData());
		assertNotNull(r.getExtras());
		assertNull(r.getParcelableExtra("data"));
		// Without return-data the saved crop is found through the path carried in the result's
		// action, not through an extra.
		Bitmap saved = BitmapFactory.decodeFile(r.getAction());
		assertEquals(80, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// The test expects the 2:1 frame to cover the whole 400x200 picture, a scale of 5 into
		// 80x40. Output x 2 comes from picture x 10, which is red, and output x 77 comes from x
		// 385, which is blue.
		assertEquals(Color.RED, saved.getPixel(2, 20));
		assertEquals(Color.BLUE, saved.getPixel(77, 20));

		CropImage cancelled = start(crop(picture, 1, 1, 50, 50));
		result = click(cancelled, R.id.buttonCropCancel);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
		assertNull(result.getResultIntent());
	}

	@Test
	public void frameMovesWithinTheImageAndSizesAtItsAspect() {
		Intent i = crop(picture, 1, 1, 20, 20);
		i.putExtra("return-data", true);
		CropImage activity = start(i);
		CropImage.CropView view = (CropImage.CropView) activity.findViewById(R.id.cropView);
		// The view fits the picture inside itself at a single scale and centres it. These values
		// map picture coordinates to touch coordinates. For a 480x800 view, scale is min(1.2,
		// 4)=1.2, offX is 0 and offY is (800-240)/2=280.
		float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
		float offX = (view.getWidth() - 400 * scale) / 2, offY = (view.getHeight() - 200 * scale) / 2;
		// A zero-sized view would put every drag at the offsets alone and make the positions below
		// meaningless.
		assertTrue(scale > 0);

		// dragged far right from its middle, the frame stops at the image's edge
		drag(view, offX + 200 * scale, offY + 100 * scale, offX + 900 * scale, offY + 150 * scale);
		assertEquals(new Rect(200, 0, 400, 200), view.getCropRect());

		// its top-left corner pulled in: the bottom-right corner stays and the frame stays square
		drag(view, offX + 200 * scale, offY, offX + 300 * scale, offY + 130 * scale);
		// The drag grabs the frame's top-left corner at (200,0) and releases it at (300,130). The
		// expected result is the square 300..400 by 100..200.
		Rect r = view.getCropRect();
		assertEquals(400, r.right);
		assertEquals(200, r.bottom);
		assertEquals(r.width(), r.height());
		assertEquals(100, r.width());

		Bitmap data = click(activity, R.id.buttonCropSave).getResultIntent().getParcelableExtra("data");
		assertEquals(20, data.getWidth());
		// The frame now lies wholly in the blue half, so both corners of the 20x20 output are
		// blue.
		assertEquals(Color.BLUE, data.getPixel(1, 1));
		assertEquals(Color.BLUE, data.getPixel(18, 18));
	}

	@Test
	public void rotateIsOfferedOnlyWhenRotatableAndReturnsTheImagePath() {
		assertEquals(View.GONE, start(crop(picture, 1, 1, 50, 50)).findViewById(R.id.buttonCropRotate).getVisibility());

		Intent i = crop(picture, 1, 1, 50, 50);
		i.putExtra("isRotatable", true);
		CropImage activity = start(i);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonCropRotate).getVisibility());
		ShadowActivity result = click(activity, R.id.buttonCropRotate);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Intent r = result.getResultIntent();
		assertTrue(r.getBooleanExtra("requestrotate", false));
		assertEquals(picture, r.getData());
		// The rotate request returns the full-size picture file, still 400 wide with blue at its
		// right edge, together with the requestrotate flag.
		Bitmap image = BitmapFactory.decodeFile(r.getAction());
		assertEquals(400, image.getWidth());
		assertEquals(Color.BLUE, image.getPixel(399, 0));
	}

	@Test
	public void unreadableImageFinishesCancelled() {
		Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png"));
		// create() alone is enough, because the activity must already be finishing after onCreate
		// when the file cannot be read.
		CropImage activity = Robolectric.buildActivity(CropImage.class, crop(missing, 1, 1, 50, 50)).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
