/*
 * Lets the user pick an app widget, runs its configure activity when the provider has one, shows
 * the widget in a preview frame and records the chosen id for the current cube face through
 * SmartCubeHelper and this activity's shared preferences. startChooseActivity allocates an id and
 * opens the system picker. onActivityResult sends a picked id to setAppWidget, which either opens
 * the configure activity or calls finishSetAppWidget. A configure result comes back through
 * onActivityResult again. The host only listens for widget updates between onStart and onStop, and
 * the static helpers size preview views and turn them into bitmaps of at most 200x200.
 */
package com.ixvadex.widgetpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixvadex.appwidget.AppWidgetHost;
import com.ixvadex.appwidget.MyAppWidgetHostView;
import com.ixvadex.mobilerisecommonlibrary.Log;
import com.ixvadex.smartcubelibrary.Constants;
import com.ixvadex.smartcubelibrary.R;
import com.ixvadex.smartcubelibrary.SmartCubeHelper;

@SuppressLint("NewApi")
public class WidgetPreviewActivity extends SherlockActivity
{
	private static final String LOG_TAG = "WidgetPreviewActivity";
	private static final boolean DEBUG = true;
	/**
	 * The two request codes tell onActivityResult whether a result comes from the widget picker or
	 * from a provider's configure activity.
	 */
	private static final int REQUEST_WIDGET = 0;
	private static final int REQUEST_CONFIGURE = 1;

	private AppWidgetHost mAppWidgetHost = null;
	private FrameLayout mAppWidgetFrame = null;
	private MyAppWidgetHostView mAppWidgetView = null;

	private SharedPreferences sharedPreferences;
	/**
	 * Id shown in the frame. When a different id is shown, this one is deleted from the host
	 * first, and removeAppWidget resets it to INVALID_APPWIDGET_ID.
	 */
	public int mAppWidgetId = 0;
	/**
	 * Id allocated before the picker opens, kept so it can be released when the picker returns no
	 * Intent at all.
	 */
	private int mPickedAppWidgetId = 0;
	private Button mSnapshotButton = null;
	private Button mEmailButton = null;

	/**
	 * Static, so it is shared by every instance. The preference key is built as "widget_face" +
	 * (faceId + 1), so face 0 uses "widget_face1".
	 */
	public static int faceId = 0;
	/**
	 * removeAppWidget calls through this field, so it must be assigned before that call.
	 * finishSetAppWidget uses its own local helper instead.
	 */
	public SmartCubeHelper smartCubeHelper;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sendtcactivity);

		mAppWidgetFrame = (FrameLayout) findViewById(R.id.main_frame);
		// The host is built on the application context. Its listening is switched on and off in
		// onStart and onStop.
		mAppWidgetHost = new AppWidgetHost(getApplicationContext(), Constants.APPWIDGET_HOST_ID);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// A failure to start listening is only printed, so the activity still starts.
			mAppWidgetHost.startListening();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mAppWidgetHost.stopListening();
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the current widget's provider info, or null when the id has none, across a
		// configuration change.
		return AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(mAppWidgetId);
	}

	public void startChooseActivity()
	{
		// The id must exist before the picker opens, because the picker binds the chosen provider
		// to the id passed in the extra.
		int id = mAppWidgetHost.allocateAppWidgetId();
		mPickedAppWidgetId = id;
		Intent selectIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		selectIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		startActivityForResult(selectIntent, REQUEST_WIDGET);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_WIDGET:
				// No Intent means the picker closed without a result, so only the saved
				// mPickedAppWidgetId is left to release before the activity closes.
				if (data != null)
				{
					int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
					// If the extra is absent, appWidgetId stays INVALID_APPWIDGET_ID and that
					// value is passed on or deleted.
					if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
					{
						appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
					}

					if (resultCode == Activity.RESULT_OK)
					{
						setAppWidget(appWidgetId);
					}
					else
					{
						mAppWidgetHost.deleteAppWidgetId(appWidgetId);
						finish();
					}
				}
				else
				{
					mAppWidgetHost.deleteAppWidgetId(mPickedAppWidgetId);
					finish();
				}
				break;
			case REQUEST_CONFIGURE:
				if (data != null)
				{
					// Unlike the picker branch, a cancelled configuration does not finish the
					// activity, so the widget already shown stays in place.
					int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
					if (resultCode == Activity.RESULT_OK)
					{
						finishSetAppWidget(appWidgetId);
					}
					else
					{
						mAppWidgetHost.deleteAppWidgetId(appWidgetId);
					}
				}
				else
				{
					mAppWidgetHost.deleteAppWidgetId(mPickedAppWidgetId);
				}
				break;
		}
	}

	private void setAppWidget(int appWidgetId)
	{
		// The shown widget's id is released in finishSetAppWidget once the new one is shown, so a
		// cancelled configuration leaves it in place.
		AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId);

		// If the provider has a configure activity, binding finishes in onActivityResult under
		// REQUEST_CONFIGURE. Otherwise, or with no provider for the id, it finishes right away.
		if (providerInfo != null && providerInfo.configure != null)
		{
			Intent configureIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			// Targets the provider's own configure component directly rather than letting the
			// system resolve the action.
			configureIntent.setComponent(providerInfo.configure);
			configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			if (configureIntent != null)
			{
				try
				{
					startActivityForResult(configureIntent, REQUEST_CONFIGURE);
				}
				catch (ActivityNotFoundException e)
				{
					// When the configure activity is missing, finishSetAppWidget is never reached,
					// so the frame and stored face id stay unchanged.
					if (DEBUG) Log.d(LOG_TAG, "Configuration activity not found: " + e);
					Toast errorToast = Toast.makeText(getBaseContext(), R.string.configure_error, Toast.LENGTH_SHORT);
					errorToast.show();
				}
			}

		}
		else
		{
			finishSetAppWidget(appWidgetId);
		}
	}

	private SharedPreferences getSharedPreferences()
	{
		// Opened lazily on first use and cached in the field for later calls.
		if (sharedPreferences == null)
		{
			sharedPreferences = getSharedPreferences(Constants.getSHARED_PREFS_NAME(this), Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	public MyAppWidgetHostView finishSetAppWidget(int appWidgetId)
	{
		// Stores the id under the face key before checking the provider, so an id with no provider
		// is still stored and the frame ends up empty. In that case the previous view is returned.
		Log.d(LOG_TAG, "finishSetAppWidget   appWidgetId: " + appWidgetId);
		SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
		smartCubeHelper.setCubeFaceWidget(this, getSharedPreferences(), "widget_face" + (faceId + 1), appWidgetId);

		// Cleared before the new view is built, so the frame holds only one widget at a time.
		mAppWidgetFrame.removeAllViews();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
		AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		if (providerInfo != null)
		{
			// Determine the size of the preview
			int[] dims = getLauncherCellDimensions(this, providerInfo.minWidth, providerInfo.minHeight);
			int mPreviewWidth = dims[0];
			int mPreviewHeight = dims[1];

			// Inflate the widget to the well
			mAppWidgetView = getAppWidgetHostView(getBaseContext(), mAppWidgetHost, appWidgetId);

			// The frame's parent must be a FrameLayout, or this cast throws ClassCastException.
			FrameLayout FrameLayoutParent = (FrameLayout) (mAppWidgetFrame.getParent());
			ViewGroup.LayoutParams layoutparams = FrameLayoutParent.getLayoutParams();

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int widthDisplay = 0;
			Display display = wm.getDefaultDisplay();

			widthDisplay = display.getWidth();
			// Make the preview area square, as tall as the display is wide
			layoutparams.height = widthDisplay;

			// Deleting the old id only when it differs keeps a reloaded widget from being
			// released.
			if (mAppWidgetId != appWidgetId)
			{
				mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
			}
			// The pixel size from getLauncherCellDimensions replaces the MATCH_PARENT params set
			// in getAppWidgetHostView. The adjusted parent height takes effect on the layout pass
			// this addView triggers.
			mAppWidgetFrame.addView(mAppWidgetView, mPreviewWidth, mPreviewHeight);

			mAppWidgetId = appWidgetId;
		}
		return mAppWidgetView;
	}

	/**
	 * Reverses finishSetAppWidget: it frees the id in the host, stores INVALID_APPWIDGET_ID under
	 * the face key, empties the frame, hides the delete button and clears mAppWidgetId.
	 */
	public void removeAppWidget(int appWidgetId)
	{
		Log.d(LOG_TAG, "removeAppWidget   appWidgetId: " + appWidgetId);
		mAppWidgetHost.deleteAppWidgetId(appWidgetId);

		smartCubeHelper.setCubeFaceWidget(this, getSharedPreferences(), "widget_face" + (WidgetPreviewActivity.faceId + 1),
				AppWidgetManager.INVALID_APPWIDGET_ID);

		FrameLayout mAppWidgetFrame = (FrameLayout) this.findViewById(R.id.main_frame);
		mAppWidgetFrame.removeAllViews();

		mAppWidgetFrame.removeAllViews();
		Button deleteWidgetBtn = (Button) this.findViewById(R.id.buttonDeleteWidget);
		deleteWidgetBtn.setVisibility(View.GONE);

		mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	}

	/**
	 * Shows an id that is already stored, without writing preferences. If the id has no provider,
	 * a placeholder image fills the frame and mAppWidgetView, which may be a view from an earlier
	 * call, is returned unchanged.
	 */
	public MyAppWidgetHostView loadAppWidget(int appWidgetId)
	{
		Log.d(LOG_TAG, "loadAppWidget   appWidgetId: " + appWidgetId);

		mAppWidgetFrame.removeAllViews();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
		AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		if (providerInfo != null)
		{
			// Determine the size of the preview
			int[] dims = getLauncherCellDimensions(this, providerInfo.minWidth, providerInfo.minHeight);
			int mPreviewWidth = dims[0];
			int mPreviewHeight = dims[1];

			// Inflate the widget to the well
			mAppWidgetView = getAppWidgetHostView(getBaseContext(), mAppWidgetHost, appWidgetId);
			// getAppWidgetHostView returns null when the provider disappears between the two
			// lookups, and then the frame is left empty.
			if (mAppWidgetView != null)
			{
				FrameLayout FrameLayoutParent = (FrameLayout) (mAppWidgetFrame.getParent());
				ViewGroup.LayoutParams layoutparams = FrameLayoutParent.getLayoutParams();

				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int widthDisplay = 0;

				Display display = wm.getDefaultDisplay();
				widthDisplay = display.getWidth();
				// Make the preview area square, as tall as the display is wide
				layoutparams.height = widthDisplay;

				if (mAppWidgetId != appWidgetId)
				{
					mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
				}

				mAppWidgetFrame.addView(mAppWidgetView, mPreviewWidth, mPreviewHeight);

				mAppWidgetId = appWidgetId;

			}
		}
		else
		{
			ImageView imageView = new ImageView(getBaseContext());
			LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(imgParams);
			imageView.setImageResource(R.drawable.ic_widget_preview);
			mAppWidgetFrame.addView(imageView);
		}

		return mAppWidgetView;
	}

	/**
	 * The cast relies on the host's createView returning a MyAppWidgetHostView. Without a provider
	 * for the id, the method returns null and creates no view.
	 */
	public static MyAppWidgetHostView getAppWidgetHostView(Context context, AppWidgetHost mAppWidgetHost, int appWidgetId)
	{

		MyAppWidgetHostView mAppWidgetView = null;
		AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
		if (providerInfo != null)
		{
			// Inflate the widget to the well
			mAppWidgetView = (MyAppWidgetHostView) mAppWidgetHost.createView(context, appWidgetId, providerInfo);

			LayoutParams mParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mAppWidgetView.setLayoutParams(mParams);

		}
		return mAppWidgetView;
	}

	/**
	 * Return a [width, height] pair for a widget given the minWidth and minHeight
	 * values it specifies.
	 */
	public static int[] getLauncherCellDimensions(Context context, int minWidth, int minHeight)
	{

		// Worked example with cell 80, preview cell 60 and gap 10 px: a minWidth of 150 gives
		// hSpan (150+80)/80 = 2 and a width of 2*60 + 1*10 = 130. The formula equals minWidth/cell
		// + 1, so exactly 160 already gives 3 spans.
		Resources r = context.getResources();

		// Determine the actual size of a launcher space (used in preview scaling)
		int mCellWidth = r.getDimensionPixelSize(R.dimen.workspace_cell_width);
		int mCellHeight = r.getDimensionPixelSize(R.dimen.workspace_cell_height);

		// Gaps between launcher cells
		int mWidthGap = r.getDimensionPixelSize(R.dimen.workspace_width_gap);
		int mHeightGap = r.getDimensionPixelSize(R.dimen.workspace_height_gap);

		// Determine the size of a widget preview cell (in launcher screen)
		int mPreviewSize = r.getDimensionPixelSize(R.dimen.preview_cell_size);

		// The smaller cell side is used as a square cell for both spans, so the value read into
		// mCellHeight is not used after this line.
		mCellWidth = Math.min(mCellWidth, mCellHeight);

		// Compute the span based on the cell dimensions
		int hSpan = ((minWidth + mCellWidth) / mCellWidth);
		int vSpan = ((minHeight + mCellWidth) / mCellWidth);

		// Compute the final dimensions
		int hPreviewSize = (hSpan * mPreviewSize) + ((hSpan - 1) * mWidthGap);
		int vPreviewSize = (vSpan * mPreviewSize) + ((vSpan - 1) * mHeightGap);

		return new int[] { hPreviewSize, vPreviewSize };
	}

	/**
	 * Synchronized on the class, so calls from any thread run one at a time. Without provider info
	 * the bitmap defaults to 200x200.
	 */
	public synchronized static Bitmap getPreviewBitmap(Context context, MyAppWidgetHostView appWidgetHostView)
	{
		Log.d(Constants.LOG_TAG, "getPreviewBitmap");
		AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetHostView.getAppWidgetId());

		int mPreviewHeight = 200;
		int mPreviewWidth = 200;

		if (providerInfo != null)
		{
			// Determine the size of the preview
			int[] dims = WidgetPreviewActivity.getLauncherCellDimensions(context, providerInfo.minWidth, providerInfo.minHeight);
			mPreviewWidth = dims[0];
			mPreviewHeight = dims[1];

			Log.d(Constants.LOG_TAG, "getPreviewBitmap widgetId=" + appWidgetHostView.getAppWidgetId() + " mPreviewWidth=" + mPreviewWidth
					+ " mPreviewHeight=" + mPreviewHeight);

		}

		Bitmap bmp = Bitmap.createBitmap(mPreviewWidth, mPreviewHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);

		Log.d(Constants.LOG_TAG, "getPreviewBitmap before setMeasureAllChildren");

		// A FrameLayout setting that also counts GONE children when measuring. draw itself renders
		// the view at its current layout and does not lay it out to the bitmap size.
		appWidgetHostView.setMeasureAllChildren(true);

		Log.d(Constants.LOG_TAG, "getPreviewBitmap before draw");

		appWidgetHostView.draw(c);

		Log.d(Constants.LOG_TAG, "getPreviewBitmap after draw");

		int desiredWidth = 200;
		int desiredHeight = 200;

		// Fit into 200x200 keeping the aspect ratio
		if (mPreviewWidth > mPreviewHeight)
		{
			float relation = (float) mPreviewHeight / (float) mPreviewWidth;
			desiredHeight = (int) (desiredHeight * relation);

		}
		else
		{
			float relation = (float) mPreviewWidth / (float) mPreviewHeight;
			desiredWidth = (int) (desiredWidth * relation);
		}

		Bitmap bmp1 = WidgetPreviewActivity.getScaledBitmap(bmp, desiredWidth, desiredHeight);
		Log.d(Constants.LOG_TAG, "After getScaledBitmap");

		return bmp1;
	}

	/**
	 * Scales each axis on its own, so a source already in the target's aspect ratio keeps it. If
	 * any step throws, the exception is dropped and null is returned.
	 */
	public static Bitmap getScaledBitmap(Bitmap myBitmap, int newWidth, int newHeight)
	{
		Log.d(Constants.LOG_TAG, "getScaledBitmap newWidth=" + newWidth + " newHeight=" + newHeight);

		Bitmap resizedBitmap = null;
		try
		{
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);
			// recreate the new Bitmap
			resizedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, matrix, true);

		}
		catch (Exception e)
		{}

		return resizedBitmap;
	}

}
