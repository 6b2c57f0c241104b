package com.ixvadex.appwidget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Widget host whose views are MyAppWidgetHostView, so callers can cast createView to it.
 */
public class AppWidgetHost extends android.appwidget.AppWidgetHost {

	public AppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
		return new MyAppWidgetHostView(context);
	}
}
