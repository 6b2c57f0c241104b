/*
 * Mutable holder for an image and whether it shows, time, date and note flags, note text, text and
 * base colours, and an app-widget host view, snapshot bitmap, id and on/off flag. It has no logic:
 * every accessor reads or writes its field directly, so bitmaps and views passed in are shared by
 * reference, not copied.
 */
package com.ixvadex.smartcubelibrary;

import android.graphics.Bitmap;

import com.ixvadex.appwidget.MyAppWidgetHostView;

class CubeSurface {


	/**
	 * Null until setBitmap is called, so getBitmap can return null.
	 */
	private Bitmap bitmap = null;
	/**
	 * The image is shown by default; the time, date, note and widget flags all start off.
	 */
	private boolean isBitmapVisible = true;

    private boolean isTimeVisible = false;

    private boolean isDateVisible = false;

    private boolean isNoteVisible = false;

    private MyAppWidgetHostView appWidgetHostView;

    private int textColor=0xffff00ff;
	private String noteText="";

    private Bitmap bitmapWidget = null;

    private boolean isWidgetEnabled = false;

    public MyAppWidgetHostView getAppWidgetHostView() {
        return appWidgetHostView;
    }

    public void setAppWidgetHostView(MyAppWidgetHostView appWidgetHostView) {
        this.appWidgetHostView = appWidgetHostView;
    }

    public Bitmap getBitmapWidget() {
        return bitmapWidget;
    }

    public void setBitmapWidget(Bitmap bitmapWidget) {
        this.bitmapWidget = bitmapWidget;
    }

    public boolean isWidgetEnabled() {
        return isWidgetEnabled;
    }

    public void setWidgetEnabled(boolean widgetEnabled) {
        isWidgetEnabled = widgetEnabled;
    }

    public boolean isNoteVisible() {
		return isNoteVisible;
	}
	public void setNoteVisible(boolean isNoteVisible) {
		this.isNoteVisible = isNoteVisible;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public String getNoteText() {
		return noteText;
	}
	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}
	public boolean isTimeVisible() {
		return isTimeVisible;
	}
	public void setTimeVisible(boolean isTimeVisible) {
		this.isTimeVisible = isTimeVisible;
	}
	public boolean isDateVisible() {
		return isDateVisible;
	}
	public void setDateVisible(boolean isDateVisible) {
		this.isDateVisible = isDateVisible;
	}
	public boolean isBitmapVisible() {
		return isBitmapVisible;
	}
	public void setBitmapVisible(boolean isBitmapVisible) {
		this.isBitmapVisible = isBitmapVisible;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * Declared after its accessors, but field initializers run during construction, so getColor
	 * returns this value, not 0, until setColor is called.
	 */
	private int color=0xFF444444;
	
	
	/**
	 * Holds 0, Java's int default, until setAppWidgetId is called.
	 */
	private int appWidgetId;

	/**
	 * @return the appWidgetId
	 */
	public int getAppWidgetId() {
		return appWidgetId;
	}

	/**
	 * @param appWidgetId the appWidgetId to set
	 */
	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}


}
