/*
 * Lets the user draw finger strokes over a cube face, keeps them for undo, and exports them as a
 * face-sized bitmap. Touch events build the current stroke in mPath. On release, the stroke is
 * painted into bitmapLayerPath through canvasLayerPath and pushed onto stackPath with a copy of
 * its paint, so every committed stroke can be replayed. onDraw scales the background bitmap, the
 * background colour and bitmapLayer from the face size (SmartCubeMainCode.fixedCubeFacePixel) up
 * to SmartCubeMainCode.screenWidth, then draws the stroke layers unscaled in screen pixels.
 * drawPathOnTransparentImage maps the stored strokes back down to face size over bitmapLayer.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvadex.ImageWorks.Util;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Stack;

public class MyView extends View {

	private static final float MINP = 0.25f;
	private static final float MAXP = 0.75f;

	/**
	 * Both bitmaps are drawn in face-pixel coordinates and scaled up in onDraw; bitmapLayer is
	 * also the base image of both export methods.
	 */
	private Bitmap bitmapBackground, bitmapLayer;
	private Paint mBitmapPaint;
	private MaskFilter mEmboss;
	private ComplexPath mPath;

	/**
	 * One matrix is reused by onDraw and drawPathOnTransparentImage; each call resets it with
	 * setPolyToPoly before use.
	 */
	private Matrix enlargeAnimationMatrix = new Matrix();

	/**
	 * Holds the committed strokes in screen pixels; onDraw creates it lazily when it is null, for
	 * example after release.
	 */
	public Bitmap bitmapLayerPath;
	private Canvas canvasLayerPath;

	private Paint paintFinger;
	private final Paint mTextPaint = new Paint();

	Calendar calendar;

	DateFormat dateFormatDate = DateFormat.getDateInstance(DateFormat.SHORT);

	DateFormat dateFormatTime = DateFormat.getTimeInstance(DateFormat.SHORT);

	/**
	 * Starting guess for getOptimumFontTextSize; drawText stores each result back here, so the
	 * next search begins from the last fitted size.
	 */
	int fontTextSize = 18;
	/**
	 * Committed strokes in the order they were drawn; deleteLastPath pops the newest and both
	 * exports replay them all in order.
	 */
	Stack stackPath = new Stack();

	public Stack getStackPath() {
		return stackPath;
	}

	public void setStackPath(Stack stackPath) {
		// A null argument is replaced by an empty stack so the iterations in the redraw and export
		// methods never meet null.
		if (stackPath == null)
			stackPath = new Stack();
		this.stackPath = stackPath;
	}

	/**
	 * Its alpha is zero, so onDraw's drawColor leaves the background bitmap visible until an
	 * opaque or translucent colour is set.
	 */
	private int colorBackground = 0x00FFFFFF;

	public Bitmap getBitmapLayerPath() {
		return bitmapLayerPath;
	}

	public void setBitmapLayerPath(Bitmap bitmapLayerPath) {
		this.bitmapLayerPath = bitmapLayerPath;
	}

	public MyView(Context c) {
		super(c);
		initComponents();
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initComponents();
	}

	public void deleteLastPath() {
		// With nothing to undo, the stroke bitmap is left as it is.
		if (stackPath.size() < 1)
			return;

		stackPath.pop();

		// The popped stroke is already baked into the old bitmap, so a fresh view-sized bitmap is
		// built and every remaining stroke is repainted with its own stored paint.
		this.bitmapLayerPath = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		this.canvasLayerPath = new Canvas(bitmapLayerPath);

		ComplexPath currentPath;

		Iterator stackPathIterator = stackPath.iterator();
		while (stackPathIterator.hasNext()) {
			currentPath = (ComplexPath) stackPathIterator.next();
			canvasLayerPath.drawPath(currentPath, currentPath.getPaint());
		}
		this.invalidate();
	}

	public Bitmap drawPathOnTransparentImage() {

		// Strokes live in screen pixels but the output is face-sized, so the matrix below maps the
		// width-square onto the oldwidth-square: with width 1080 and oldwidth 256, the point (540,
		// 540) lands at (128, 128).
		int width = SmartCubeMainCode.screenWidth;
		
		int oldwidth = SmartCubeMainCode.fixedCubeFacePixel;

		float margin = 0;
		float[] dest = { margin, margin, margin, margin + oldwidth,
				(oldwidth + margin), (oldwidth + margin),
				(oldwidth + margin), margin, };

		float[] fixedSrcSurfacePoints= { 0, 0, 0, 0+width,
			width, width,
			width, 0, };

		Bitmap bitmap = Bitmap.createBitmap(oldwidth, oldwidth,
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);

		// Drawn before the matrix is applied, so bitmapLayer keeps its face-pixel scale.
		if (bitmapLayer != null)
			canvas.drawBitmap(bitmapLayer, 0, 0, mBitmapPaint);

		this.enlargeAnimationMatrix.setPolyToPoly(fixedSrcSurfacePoints, 0,
				dest, 0, 4);
		canvas.concat(this.enlargeAnimationMatrix);

		// The clip is in pre-transform screen coordinates, so stroke parts outside the
		// screen-width square are dropped.
		canvas.clipRect(0, 0, width, width);

		ComplexPath currentPath;

		Iterator stackPathIterator = stackPath.iterator();
		while (stackPathIterator.hasNext()) {
			currentPath = (ComplexPath) stackPathIterator.next();
			canvas.drawPath(currentPath, currentPath.getPaint());
		}
		return bitmap;
	}
	
	public Bitmap drawPathOnTransparentImage2() {
		int width = SmartCubeMainCode.screenWidth;
		int oldwidth = SmartCubeMainCode.fixedCubeFacePixel;

		Bitmap temBitmap = Bitmap.createBitmap(width, width,
				Bitmap.Config.ARGB_8888);
		temBitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(temBitmap);
		
		ComplexPath currentPath;
		Iterator stackPathIterator = stackPath.iterator();
		while (stackPathIterator.hasNext()) {
			currentPath = (ComplexPath) stackPathIterator.next();
			canvas.drawPath(currentPath, currentPath.getPaint());
		}
		
		// The screen-sized stroke image is passed to Util.transform with the face size; the result
		// is checked for null before it is composited.
		temBitmap = Util.transform(new Matrix(), temBitmap, oldwidth, oldwidth, true, true);
		
		Bitmap bitmap = Bitmap.createBitmap(oldwidth, oldwidth,
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		canvas = new Canvas(bitmap);

		if (bitmapLayer != null)
			canvas.drawBitmap(bitmapLayer, 0, 0, mBitmapPaint);
		
		
		if (temBitmap != null)
		{
			canvas.drawBitmap(temBitmap, 0, 0, mBitmapPaint);
			// The intermediate bitmap is recycled once it has been drawn into the result.
			temBitmap.recycle();
		}

		return bitmap;
	}

	public void deleteAllPath() {

		// Clears the drawing: the base layer is recycled and dropped, the stack is emptied, and a
		// blank view-sized stroke bitmap replaces the old one.
		if (bitmapLayer != null)
			bitmapLayer.recycle();
		this.setBitmapLayer(null);

		stackPath.clear();

		this.bitmapLayerPath = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		this.canvasLayerPath = new Canvas(bitmapLayerPath);
		this.invalidate();
	}

	public Bitmap getBitmapLayer() {
		return bitmapLayer;
	}

	public void setBitmapLayer(Bitmap bitmapLayer) {
		this.bitmapLayer = bitmapLayer;
	}

	public Paint getPaintFinger() {
		return paintFinger;
	}

	public void setPaintFinger(Paint paintFinger) {
		this.paintFinger = paintFinger;
	}

	public Canvas getCanvasLayerPath() {
		return canvasLayerPath;
	}

	public void setCanvasLayerPath(Canvas canvasLayerPath) {
		this.canvasLayerPath = canvasLayerPath;
	}

	public int getColorBackground() {
		return colorBackground;
	}

	public void setColorBackground(int colorBackground) {
		this.colorBackground = colorBackground;
	}

	public void setBitmapBackground(Bitmap bitmapBackground) {
		this.bitmapBackground = bitmapBackground;
		if (bitmapBackground == null)
			setColorBackground(Color.TRANSPARENT);
	}

	public Bitmap getBitmapBackground() {
		return bitmapBackground;
	}

	/**
	 * Sets the default finger paint: a translucent colour, 12-pixel strokes with round joins and
	 * caps, and an emboss mask filter. Strokes keep a copy of this paint, so later changes to
	 * paintFinger affect only new strokes.
	 */
	public void initComponents() {
		mPath = new ComplexPath();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		paintFinger = new Paint();
		paintFinger.setAntiAlias(true);
		paintFinger.setDither(true);
		paintFinger.setColor(0x9FFF004F);
		paintFinger.setStyle(Paint.Style.STROKE);
		paintFinger.setStrokeJoin(Paint.Join.ROUND);
		paintFinger.setStrokeCap(Paint.Cap.ROUND);
		paintFinger.setStrokeWidth(12);

		mEmboss = new EmbossMaskFilter(new float[] { -1, 1, -1 }, 0.4f, 6f, 3.5f);

		paintFinger.setMaskFilter(mEmboss);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	public void release() {
		if (bitmapLayerPath != null)
			bitmapLayerPath.recycle();
		bitmapLayerPath = null;

		if (bitmapBackground != null)
			bitmapBackground.recycle();
		bitmapBackground = null;

		if (bitmapLayer != null)
			bitmapLayer.recycle();
		bitmapLayer = null;

		System.gc();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = SmartCubeMainCode.screenWidth;
		// Falls back to the canvas width while the shared screen width is unset (below 1).
		if (width < 1)
			width = canvas.getWidth();

		int oldwidth = SmartCubeMainCode.fixedCubeFacePixel;

		if(bitmapLayerPath == null)
		{
			// Created as a width-by-width square, so the stroke layer covers the scaled face area.
			bitmapLayerPath = Bitmap.createBitmap(width, width,
					Bitmap.Config.ARGB_8888);
			bitmapLayerPath.eraseColor(Color.TRANSPARENT);
			canvasLayerPath = new Canvas(bitmapLayerPath);
		}
		
		float margin = 0;
		// Maps the face square onto the screen square: with oldwidth 256 and width 1080 the scale
		// is 4.21875, so (128, 128) draws at (540, 540).
		float[] fixedSrcSurfacePoints = { margin, margin, margin, margin + oldwidth,
				(oldwidth + margin), (oldwidth + margin),
				(oldwidth + margin), margin, };

		float[] dest = { margin, margin, margin, margin + width,
				(width + margin), (width + margin), (width + margin), margin, };

		canvas.save();
		this.enlargeAnimationMatrix.setPolyToPoly(fixedSrcSurfacePoints, 0,
				dest, 0, 4);
		canvas.concat(this.enlargeAnimationMatrix);

		// A recycled bitmap cannot be drawn, so the background is skipped once release has
		// recycled it.
		if ((bitmapBackground != null) && !bitmapBackground.isRecycled())
			canvas.drawBitmap(bitmapBackground, 0, 0, mBitmapPaint);

		canvas.drawColor(colorBackground);

		if (bitmapLayer != null)
			canvas.drawBitmap(bitmapLayer, 0, 0, mBitmapPaint);

		// Restored before the stroke layers so they are drawn in raw screen pixels, matching the
		// touch coordinates they were recorded in.
		canvas.restore();
		canvas.drawBitmap(bitmapLayerPath, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, paintFinger);
		
	}

	private String getDateString() {
		calendar = Calendar.getInstance();

		return dateFormatDate.format(calendar.getTime());
	}

	private String getTimeString() {
		calendar = Calendar.getInstance();

		return dateFormatTime.format(calendar.getTime());
	}

	public void drawText(Canvas canvas, int faceId) 
	{
		CubeSurface localCubeSurface = SmartCubeMainCode.cubeSurfaces[faceId];
		String faceText = "";

		// Only one text is shown, chosen in this order: time, then date, then the note.
		if (localCubeSurface.isTimeVisible()) {
			faceText = getTimeString();
		} else if (localCubeSurface.isDateVisible()) {
			faceText = getDateString();
		} else if (localCubeSurface.isNoteVisible()) {
			faceText = localCubeSurface.getNoteText();
		}

		if (!localCubeSurface.isNoteVisible()
				&& !localCubeSurface.isTimeVisible()
				&& !localCubeSurface.isDateVisible()) {

		} else {

			// The size is refitted on every call because the time and date text change.
			fontTextSize = getOptimumFontTextSize(faceText,SmartCubeMainCode.fixedCubeFacePixel, fontTextSize);
			mTextPaint.setTextSize(fontTextSize);
			mTextPaint.setColor(localCubeSurface.getTextColor());

			float textwidth = mTextPaint.measureText(faceText);

			int textwidthInt = (int) Math.ceil(textwidth);
			
			// Integer division centres horizontally: on a 256-pixel face, text measuring 100.4
			// rounds up to 101, so x = (256 - 101) / 2 = 77.
			float x = (SmartCubeMainCode.fixedCubeFacePixel - textwidthInt) / 2;
			
			// ascent is negative, so subtracting half of ascent plus descent puts the middle of
			// the glyphs at the vertical centre of the face.
			float y = SmartCubeMainCode.fixedCubeFacePixel / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2;

			canvas.drawText(faceText, x, y, mTextPaint);
		}
	}

	/**
	 * Searches recursively for a size that leaves 10 to 60 pixels of slack (the total width minus
	 * the measured text width). Less slack drops the size by 8, and more slack raises it by 1.
	 * Sizes outside 3 to 64 return the nearest bound unmeasured. For example, at width 256 with
	 * text measuring 150 at size 18, the slack is 106, so the search climbs one size at a time
	 * until the slack is 60 or below or the size passes 64.
	 */
	public int getOptimumFontTextSize(String myText, int totalWidthPixel, int fontsize) {
		if(fontsize < 3)
			return 3;
		
		if(fontsize > 64)
			return 64;
		
		float textwidth;
		int fark;
		try {
			mTextPaint.setTextSize(fontsize);
			textwidth = mTextPaint.measureText(myText);
			fark = (int) (totalWidthPixel - textwidth);

			if (fark >= 10 && fark <= 60)

				return fontsize;

			else if (fark < 10)
				return getOptimumFontTextSize(myText, totalWidthPixel,fontsize - 8);

			else if (fark > 60)
				return getOptimumFontTextSize(myText, totalWidthPixel,fontsize + 1);
		} catch (Exception e) {

		}

		return fontsize;
	}

	private static final float TOUCH_TOLERANCE = 4;

	private float mX, mY;

	private void touch_start(float x, float y) {
		// Any stroke not committed by touch_up is discarded here.
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves of less than 4 pixels on both axes are ignored, and the anchor stays put until the
		// finger travels far enough.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control point and the midpoint is the end, which smooths
			// the stroke into joined curves.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		// Extends the stroke to the last accepted point, which the quadratic segments stop short
		// of.
		mPath.lineTo(mX, mY);

		// A stroke bitmap supplied through setBitmapLayerPath may arrive without a canvas.
		if (canvasLayerPath == null && bitmapLayerPath != null) {
			canvasLayerPath = new Canvas(bitmapLayerPath);
		}

		// Without a canvas, the stroke is not committed and stays in mPath until the next
		// touch_start resets it.
		if (canvasLayerPath != null) {
			canvasLayerPath.drawPath(mPath, paintFinger);
			// The paint is copied so later changes to paintFinger do not restyle this stroke when
			// it is replayed.
			mPath.setPaint(new Paint(paintFinger));
			stackPath.push(mPath);
			// A new path is needed because the pushed one now belongs to the stack and must not be
			// reset by the next stroke.
			mPath = new ComplexPath();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// If reading the coordinates throws, the event still proceeds using the point (1, 1).
		float x = 1, y = 1;
		try {
			x = event.getX();
			y = event.getY();
		} catch (Exception me) {

		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view;
		// other actions are ignored.
		return true;
	}

	/**
	 * A Path that carries the Paint it was drawn with, so the stack can repaint each stroke in its
	 * own style.
	 */
	class ComplexPath extends Path implements Serializable {

		Paint paint;

		public Paint getPaint() {
			return paint;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}

	}
}
