package com.ixvadex.ImageWorks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers for the crop and the face editor.
 */
public class Util {

	/**
	 * Returns the bitmap turned clockwise by degrees, or the same bitmap when there is nothing to
	 * turn. The source is left as it is.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (b == null || degrees % 360 == 0) {
			return b;
		}

		Matrix m = new Matrix();
		m.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);

		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/**
	 * Returns a targetWidth x targetHeight bitmap holding the source scaled to cover it and cut
	 * around its centre. Without scaleUp a smaller source is not enlarged but centred on a
	 * transparent bitmap. With recycle the source is recycled.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
			boolean scaleUp, boolean recycle) {

		float scale = Math.max((float) targetWidth / source.getWidth(),
				(float) targetHeight / source.getHeight());
		if (!scaleUp && scale > 1f) {
			scale = 1f;
		}

		scaler.setScale(scale, scale);
		scaler.postTranslate((targetWidth - source.getWidth() * scale) / 2f,
				(targetHeight - source.getHeight() * scale) / 2f);

		// ARGB_8888 and a cleared start keep the transparency of drawing layers.
		Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		b.eraseColor(0);
		new Canvas(b).drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));

		if (recycle) {
			source.recycle();
		}

		return b;
	}
}
