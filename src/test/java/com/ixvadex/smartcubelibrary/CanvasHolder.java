/*
 * A SurfaceHolder backed by a bitmap. lockCanvas returns a new Canvas over that bitmap and
 * unlockCanvasAndPost does nothing, so anything drawn through the holder stays in the bitmap,
 * where tests can read it or save it with savePng. The nested shadow makes getHolder on every
 * shadowed SurfaceView return that view's own 480x800 holder. Most of the other SurfaceHolder
 * methods do nothing, and registered callbacks are only kept in a list, never called here.
 */
package com.ixvadex.smartcubelibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Display stand-in: a SurfaceHolder whose canvas draws into a bitmap that can be saved as PNG. */
public class CanvasHolder implements SurfaceHolder {
	public final Bitmap bitmap;
	/**
	 * Callbacks are kept without duplicates so one can be removed with a single call.
	 */
	public final List<Callback> callbacks = new ArrayList<Callback>();

	/** Gives every SurfaceView a 480x800 display stand-in (robolectric.properties names it). */
	@Implements(SurfaceView.class)
	public static class OnSurfaceView extends ShadowSurfaceView {
		/**
		 * Each shadow instance, and so each SurfaceView, gets its own holder and bitmap.
		 */
		public final CanvasHolder display = new CanvasHolder(480, 800);

		@Implementation
		protected SurfaceHolder getHolder() {
			return display;
		}
	}

	public CanvasHolder(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public void savePng(String name) throws IOException {
		// The path is relative, so the file lands in a target folder under the working directory.
		// mkdirs creates that folder if needed.
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
	/**
	 * The dirty rectangle is ignored, so every lock can draw anywhere on the bitmap.
	 */
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	@Override public void unlockCanvasAndPost(Canvas canvas) { }
	/**
	 * The reported frame is always the bitmap's full size.
	 */
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	@Override public Surface getSurface() { return null; }
	@Override public void addCallback(Callback callback) { if (!callbacks.contains(callback)) callbacks.add(callback); }
	@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) { }
	@Override public void setFixedSize(int width, int height) { }
	@Override public void setSizeFromLayout() { }
	@Override public void setFormat(int format) { }
	@Override public void setKeepScreenOn(boolean screenOn) { }
}
