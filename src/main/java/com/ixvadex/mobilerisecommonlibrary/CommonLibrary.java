package com.ixvadex.mobilerisecommonlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ixvadex.smartcubelibrary.Constants;
import com.ixvadex.smartcubelibrary.R;

/**
 * Dialogs, store links, sharing and feedback shared by the maker's apps. Apps are named by a number
 * (see getMarketUrlPlayMarket).
 */
public class CommonLibrary {

	private static final String TAG = "CommonLibrary";

	/** Set by firstRun, so it runs once per process. */
	public static boolean isCreatedBefore = false;

	public static final int APP_SMARTCUBE = 8;
	public static final int APP_SMARTCUBE_PRO = 25;

	public static final String MARKET_DETAILS = "market://details?id=";
	public static final String MARKET_PUBLISHER = "market://search?q=pub:";
	public static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

	public static final String KEY_LAUNCH_COUNT = "launch_count";
	public static final String KEY_DATE_FIRST_LAUNCH = "date_first_launch";

	/**
	 * Package of the app that the number names, or null for a number that names none.
	 */
	static String getPackageOfApp(int appNo) {
		switch (appNo) {
		case APP_SMARTCUBE:
			return "com.ixvadex.smartcube";
		case APP_SMARTCUBE_PRO:
			return "com.ixvadex.smartcubepro";
		}
		return null;
	}

	/**
	 * Store page of the app the number names. An unknown number leads to the maker's page.
	 */
	public String getMarketUrlPlayMarket(int appNo) {
		String packageName = getPackageOfApp(appNo);
		if (packageName == null) {
			Log.w(TAG, "no app with number " + appNo);
			return getMarketUrlOtherApps();
		}
		return MARKET_DETAILS + packageName;
	}

	public String getMarketUrlOtherApps() {
		return MARKET_PUBLISHER + "ixvadex";
	}

	/**
	 * Opens the url in the store app. Shows a toast if no app can open it.
	 */
	public void showAndroidMarket(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, e);
			Toast.makeText(context, R.string.toast_no_market, Toast.LENGTH_LONG).show();
		}
	}

	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
			return "";
		}
	}

	/**
	 * About dialog: app name and version.
	 */
	public Dialog getDIALOG_INFO(Context context) {
		String message = context.getString(R.string.dialog_info_message,
				context.getString(R.string.app_name), getVersionName(context));

		return new AlertDialog.Builder(context)
				.setIcon(context.getApplicationInfo().icon)
				.setTitle(R.string.dialog_info_title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
	}

	/**
	 * Offers the pro app (appNo names it): buy opens its store page, cancel closes.
	 */
	public Dialog getDIALOG_BUYPRO(final Context context, final int appNo) {
		return new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_buypro_title)
				.setMessage(R.string.buy_pro_message)
				.setPositiveButton(R.string.buy_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showAndroidMarket(context, getMarketUrlPlayMarket(appNo));
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Indeterminate "please wait" dialog. The caller dismisses it when its work is done.
	 */
	public Dialog getDIALOG_KEY_WAIT(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.dialog_please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Returns the dialog that leads to the maker's other apps in the store.
	 */
	public Dialog getDIALOG_OTHERAPP(final Context context) {
		return new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_otherapp_title)
				.setMessage(R.string.dialog_otherapp_message)
				.setPositiveButton(R.string.dialog_otherapp_go,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showAndroidMarket(context, getMarketUrlOtherApps());
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
	}

	/**
	 * Lets the user share the app: a send chooser with its name and store link. The view is the
	 * caller's screen and is not needed for a text share.
	 */
	public void share(Activity activity, View view) {
		String appName = activity.getString(R.string.app_name);
		String link = WEB_DETAILS + activity.getPackageName();

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		send.putExtra(Intent.EXTRA_TEXT,
				activity.getString(R.string.share_text, appName, link));
		try {
			activity.startActivity(Intent.createChooser(send,
					activity.getString(R.string.share_title)));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Bug report: a mail to the maker, the app name and version in the subject.
	 */
	public void feedBackCommand(Context context) {
		String subject = context.getString(R.string.title_send_mail) + ": "
				+ context.getString(R.string.app_name) + " " + getVersionName(context);

		Intent mail = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + context.getString(R.string.maker_mail_address)));
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mail_explanation));
		Intent chooser = Intent.createChooser(mail, context.getString(R.string.title_send_mail));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, e);
			Toast.makeText(context, R.string.toast_no_mail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Once per process: counts the launch and keeps the first launch date, in the preferences
	 * file the rate dialog reads and resets.
	 */
	public void firstRun(Context context) {
		isCreatedBefore = true;

		SharedPreferences prefs = context.getSharedPreferences(
				Constants.getSHARED_PREFS_NAME(context), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_LAUNCH_COUNT, prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1);
		if (prefs.getLong(KEY_DATE_FIRST_LAUNCH, 0) == 0) {
			editor.putLong(KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis());
		}
		editor.commit();
	}
}
