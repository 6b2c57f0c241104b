package com.ixvadex.ImageWorks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvadex.mobilerisecommonlibrary.Log;
import com.ixvadex.smartcubelibrary.R;
import com.ixvadex.smartcubelibrary.SettingsCubeEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image of the intent's data with a frame held to aspectX:aspectY that the user moves
 * and sizes. Save returns the framed part scaled to outputX x outputY: in extra "data" with
 * "return-data", otherwise as the path of a file in the app's files, given as the result's action.
 * With "isRotatable" a rotate button returns "requestrotate" and the image's path as the action;
 * with "isRotatedImage" the image is read from SettingsCubeEdit.tempBitmapName instead.
 */
public class CropImage extends Activity {

	private static final String LOG_TAG = "CropImage";

	/** The crop without return-data goes here; the caller deletes it once read. */
	public static final String croppedFileName = "cropped.png";

	/** Longest side the image is decoded at. */
	private static final int MAX_SIDE = 2048;

	private Bitmap bitmap;
	private Uri imageUri;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		imageUri = intent.getData();

		bitmap = loadBitmap(intent.getBooleanExtra("isRotatedImage", false));
		if (bitmap == null) {
			Log.e(LOG_TAG, "no image to crop: " + imageUri);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setContentView(R.layout.cropimage);

		cropView = (CropView) findViewById(R.id.cropView);
		cropView.setImage(bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));

		findViewById(R.id.buttonCropSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});

		findViewById(R.id.buttonCropCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		View buttonRotate = findViewById(R.id.buttonCropRotate);
		if (intent.getBooleanExtra("isRotatable", false)) {
			buttonRotate.setVisibility(View.VISIBLE);
			buttonRotate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRotate();
				}
			});
		}
	}

	/**
	 * Decodes the image, halving it until its longest side is at most MAX_SIDE. Returns null when
	 * it can't be read.
	 */
	private Bitmap loadBitmap(boolean isRotatedImage) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(isRotatedImage, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return decode(isRotatedImage, options);
	}

	private Bitmap decode(boolean isRotatedImage, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			if (isRotatedImage) {
				in = new FileInputStream(getFileStreamPath(SettingsCubeEdit.tempBitmapName));
			} else {
				in = getContentResolver().openInputStream(imageUri);
			}
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			Log.e(LOG_TAG, "decode " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void onSave() {
		Rect r = cropView.getCropRect();
		Intent intent = getIntent();
		int outputX = intent.getIntExtra("outputX", r.width());
		int outputY = intent.getIntExtra("outputY", r.height());

		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);

		// Callers read a result only when it has extras, and pass its data on.
		Intent result = new Intent();
		result.setData(imageUri);
		result.putExtra("requestrotate", false);

		if (intent.getBooleanExtra("return-data", false)) {
			result.putExtra("data", cropped);
		} else {
			File file = OutPutPicture(this, cropped, croppedFileName, Bitmap.CompressFormat.PNG, 100);
			if (file == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			result.setAction(file.getAbsolutePath());
		}

		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The image as shown is written to tempBitmapName; the caller turns that file and starts the
	 * crop again with "isRotatedImage".
	 */
	private void onRotate() {
		File file = OutPutPicture(this, bitmap, SettingsCubeEdit.tempBitmapName, Bitmap.CompressFormat.PNG, 100);
		if (file == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Intent result = new Intent(file.getAbsolutePath());
		result.setData(imageUri);
		result.putExtra("requestrotate", true);

		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Saves the bitmap under fileName in the app's files and returns that file, or null when it
	 * can't be written. The quality applies to JPEG only.
	 */
	public static File OutPutPicture(Context context, Bitmap mBitmap, String fileName,
			Bitmap.CompressFormat compressformat, int quality) {

		FileOutputStream fOut = null;
		try {
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			if (!mBitmap.compress(compressformat, quality, fOut)) {
				return null;
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "OutPutPicture " + e);
			return null;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
				}
			}
		}

		return context.getFileStreamPath(fileName);
	}

	/**
	 * Draws the bitmap fitted into the view, shades what lies outside the crop frame, and lets a
	 * finger move the frame (inside it) or size it (at a corner, the opposite corner staying).
	 */
	public static class CropView extends View {

		private static final int NONE = 0, MOVE = 1, RESIZE = 2;

		private Bitmap bitmap;
		/** width / height of the frame, 0 for any. */
		private float aspect;
		/** The frame in bitmap pixels. */
		private final RectF crop = new RectF();

		private float scale = 1f, offsetX, offsetY;
		private int mode = NONE;
		private float anchorX, anchorY, lastX, lastY;
		private final float touchSize;

		private final Paint paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint paintShade = new Paint();
		private final Paint paintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			touchSize = 24 * getResources().getDisplayMetrics().density;
			paintShade.setColor(0x99000000);
			paintFrame.setColor(Color.WHITE);
			paintFrame.setStyle(Paint.Style.STROKE);
			paintFrame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		/** Shows the bitmap with the largest centred frame of aspectX:aspectY. */
		public void setImage(Bitmap b, int aspectX, int aspectY) {
			bitmap = b;
			aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY : 0f;

			float w = b.getWidth(), h = b.getHeight();
			if (aspect > 0) {
				if (w / h > aspect) {
					w = h * aspect;
				} else {
					h = w / aspect;
				}
			}
			crop.set((b.getWidth() - w) / 2f, (b.getHeight() - h) / 2f, (b.getWidth() + w) / 2f,
					(b.getHeight() + h) / 2f);
			invalidate();
		}

		/** The frame in bitmap pixels, inside the bitmap and at least one pixel each way. */
		public Rect getCropRect() {
			Rect r = new Rect();
			crop.round(r);
			r.left = Math.max(0, Math.min(r.left, bitmap.getWidth() - 1));
			r.top = Math.max(0, Math.min(r.top, bitmap.getHeight() - 1));
			r.right = Math.max(r.left + 1, Math.min(r.right, bitmap.getWidth()));
			r.bottom = Math.max(r.top + 1, Math.min(r.bottom, bitmap.getHeight()));
			return r;
		}

		private void fit() {
			scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
			offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null || getWidth() == 0) {
				return;
			}
			fit();
			float bw = bitmap.getWidth(), bh = bitmap.getHeight();

			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, paintBitmap);
			canvas.drawRect(0, 0, bw, crop.top, paintShade);
			canvas.drawRect(0, crop.bottom, bw, bh, paintShade);
			canvas.drawRect(0, crop.top, crop.left, crop.bottom, paintShade);
			canvas.drawRect(crop.right, crop.top, bw, crop.bottom, paintShade);
			canvas.restore();

			canvas.drawRect(offsetX + crop.left * scale, offsetY + crop.top * scale,
					offsetX + crop.right * scale, offsetY + crop.bottom * scale, paintFrame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null || getWidth() == 0) {
				return false;
			}
			fit();
			// the finger in bitmap pixels
			float x = (event.getX() - offsetX) / scale;
			float y = (event.getY() - offsetY) / scale;

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = NONE;
				float near = touchSize / scale;
				float[] xs = { crop.left, crop.right };
				float[] ys = { crop.top, crop.bottom };
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 2; j++) {
						if (Math.abs(x - xs[i]) < near && Math.abs(y - ys[j]) < near) {
							mode = RESIZE;
							anchorX = xs[1 - i];
							anchorY = ys[1 - j];
						}
					}
				}
				if (mode == NONE && crop.contains(x, y)) {
					mode = MOVE;
				}
				lastX = x;
				lastY = y;
				return mode != NONE;

			case MotionEvent.ACTION_MOVE:
				if (mode == MOVE) {
					float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
					float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
					crop.offset(dx, dy);
					lastX = x;
					lastY = y;
				} else if (mode == RESIZE) {
					resize(x, y);
				}
				invalidate();
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				return true;
			}
			return false;
		}

		/** Spans the frame from the anchor towards the finger, kept to the aspect and the bitmap. */
		private void resize(float x, float y) {
			float maxW = x < anchorX ? anchorX : bitmap.getWidth() - anchorX;
			float maxH = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
			float w = Math.min(Math.abs(x - anchorX), maxW);
			float h = Math.min(Math.abs(y - anchorY), maxH);

			if (aspect > 0) {
				w = Math.max(w, h * aspect);
				h = w / aspect;
				if (h > maxH) {
					h = maxH;
					w = h * aspect;
				}
				if (w > maxW) {
					w = maxW;
					h = w / aspect;
				}
			}

			float min = touchSize / scale;
			if (w < min || h < min) {
				return;
			}

			float left = x < anchorX ? anchorX - w : anchorX;
			float top = y < anchorY ? anchorY - h : anchorY;
			crop.set(left, top, left + w, top + h);
		}
	}
}
