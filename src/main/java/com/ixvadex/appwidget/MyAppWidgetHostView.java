/*
 * Hosts an app widget and, after the base class has applied each RemoteViews update, reports the
 * widget id to an optional listener. A debugging helper walks the view tree depth first. It logs
 * each view's sizes and re-lays out text views and analog clocks at their current measured sizes.
 */
package com.ixvadex.appwidget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvadex.smartcubelibrary.Constants;

public class MyAppWidgetHostView extends AppWidgetHostView {
	
	/**
	 * Null until set; while null, updates are applied with no callback.
	 */
	OnUpdateAppWidgetListener onUpdateAppWidgetListener;

	public MyAppWidgetHostView(Context context) {
		super(context);
	}
	
	@Override
	public void updateAppWidget(RemoteViews remoteViews) {
		Log.d("MyOriginalAppWidgetHostView", "updateAppWidget");
		// Applied before notifying, so a listener that inspects the child views sees the updated
		// content.
		super.updateAppWidget(remoteViews);

		if (onUpdateAppWidgetListener != null) {
			onUpdateAppWidgetListener.onUpdateAppWidget(getAppWidgetId());
		}
	}
	
	
	public OnUpdateAppWidgetListener getOnUpdateAppWidgetListener() {
		return onUpdateAppWidgetListener;
	}

	public void setOnUpdateAppWidgetListener(
			OnUpdateAppWidgetListener onUpdateAppWidgetListener) {
		this.onUpdateAppWidgetListener = onUpdateAppWidgetListener;
	}
	
	
	public void logChild(View view) {
		Log.d(Constants.LOG_TAG, "logChild  id=" + view.getId() + "view.getWidth()=" + view.getWidth() + 
				" view.getHeight()=" + view.getHeight() + " getMeasuredWidth=" + view.getMeasuredWidth() + " getMeasuredHeight=" + view.getMeasuredHeight());
	
		if (TextView.class.isInstance(view)) {
			TextView textView = (TextView)view;
			Log.d(Constants.LOG_TAG, "logChild   textView.getText()" + textView.getText());
			// Re-measures with EXACTLY specs equal to the last measured size and keeps the current
			// left and top, so a 120x40 view at (10,5) is laid out to (10,5,130,45).
			textView.measure(MeasureSpec.makeMeasureSpec(textView.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(textView.getMeasuredHeight(), MeasureSpec.EXACTLY));
			textView.layout(textView.getLeft(), textView.getTop(), textView.getLeft() + textView.getMeasuredWidth(),
					textView.getTop() + textView.getMeasuredHeight());
			textView.postInvalidate();
			
		}
		
		if (AnalogClock.class.isInstance(view)) {
			AnalogClock analogClock = (AnalogClock)view;
			
			analogClock.measure(MeasureSpec.makeMeasureSpec(analogClock.getMeasuredWidth(), 
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(analogClock.getMeasuredHeight(),
                    MeasureSpec.EXACTLY));
			
			// Unlike the text view, the clock is placed at the parent's origin rather than at its
			// current left and top.
			analogClock.layout(0, 0, analogClock.getMeasuredWidth(), analogClock.getMeasuredHeight());
		}
		
		// Children are visited in index order, each subtree fully before the next, with one
		// recursion level per nesting level.
		if (ViewGroup.class.isInstance(view)) {
			ViewGroup viewGroup = (ViewGroup)view;
			int childCount = viewGroup.getChildCount();
			View childView = null;
			for (int i = 0; i < childCount; i++) {
				childView = viewGroup.getChildAt(i);
				logChild(childView);
			}
		}
		
	}
	
		
	/**
	 * The host view calls this after it has received new remote views.
	 */
	public interface OnUpdateAppWidgetListener {

		void onUpdateAppWidget(int appWidgetId);
	
	}

}
