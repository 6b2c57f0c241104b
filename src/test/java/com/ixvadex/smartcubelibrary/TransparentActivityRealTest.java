/*
 * Builds the drawing pad activity and draws its MyView into a bitmap sized to the laid-out view.
 * It then sends one horizontal finger stroke and checks that exactly one path was recorded. Pixels
 * on the stroke must be drawn and pixels off it transparent. Finally it long-presses each toolbar
 * button and checks the toast that names it.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The drawing pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransparentActivityRealTest {

	@Test
	public void fingerDrawsAndLongPressNamesTheButton() {
		TransparentActivityReal activity = Robolectric.buildActivity(TransparentActivityReal.class).setup().get();
		MyView pad = (MyView) activity.findViewById(R.id.MyView);
		Bitmap screen = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(screen));

		long t = SystemClock.uptimeMillis();
		// The stroke runs from (20,60) to (120,60) in 10 px moves, and one DOWN to UP sequence
		// makes one stacked path.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 60, 0));
		for (int x = 30; x <= 120; x += 10)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 120, 60, 0));

		assertEquals(1, pad.getStackPath().size());
		// The bitmap is cleared before redrawing, so only what the pad draws now is tested.
		// (70,60) lies on the stroke, and (70,20) is 40 px above it.
		screen.eraseColor(Color.TRANSPARENT);
		pad.draw(new Canvas(screen));
		assertTrue(Color.alpha(screen.getPixel(70, 60)) > 0);
		assertEquals(0, Color.alpha(screen.getPixel(70, 20)));

		// Buttons are found by drawable ids used as view ids, and each is paired with the toast
		// text at the same index.
		int[] buttons = { R.drawable.ic_input_delete48, R.drawable.ic_menu_delete, R.drawable.ic_menu_edit,
				R.drawable.ic_menu_compose, R.drawable.ic_menu_gallery };
		String[] names = { "Delete Last", "Delete All", "Finger Color", "Background Color", "From Gallery" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performLongClick();
			assertEquals(names[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
