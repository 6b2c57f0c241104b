/*
 * Hosts the tabbed settings layout: sets the content view, shows the action bar with logo, title,
 * custom view and an up arrow, and renames the shared tab-title list. Tapping up finishes the
 * activity. Dialog id 1 comes from CommonLibrary, and id 2 from the local builder, which offers a
 * buy-now button opening a market page.
 */
package com.ixvadex.smartcubelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragmentActivity extends SherlockFragmentActivity
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	public static final int DIALOG_INFO = 1;

	public static final int DIALOG_BUY_PRO = 2;

	/**
	 * A static, mutable list of five tab titles shared by all instances; onCreate overwrites every
	 * entry, so readers see real titles only after that.
	 */
	protected static final ArrayList<String> CONTENT = new ArrayList<String>(
			Arrays.asList("firstTitle", "secondTitle", "thirdTitle", "4", "5"));

	OrientationEventListener orientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_with_tabs);

		getSharedPreferences(Constants.getSHARED_PREFS_NAME(SettingsFragmentActivity.this),
				Context.MODE_PRIVATE);

		// Turns on the home icon, logo, custom view and title at once; the up arrow is enabled
		// next.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The index order must match the tab order; the fifth title comes from a string resource.
		CONTENT.set(0, "Cube Setup");
		CONTENT.set(1, "Cube Surfaces");
		CONTENT.set(2, "Background");
		CONTENT.set(3, "Theme");
		CONTENT.set(4, getString(R.string.preferences_other));

	}

	/**
	 * Returns true without adding items, so the options menu stays empty.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected Dialog onCreateDialog(int id) {

		CommonLibrary commonlibrary = new CommonLibrary();

		Dialog dialogToReturn = null;
		switch (id) {

		case DIALOG_INFO:
			dialogToReturn = commonlibrary.getDIALOG_INFO(SettingsFragmentActivity.this);

			break;

		case DIALOG_BUY_PRO:
			// The buy-pro id uses this class's static builder, not the one in CommonLibrary.
			dialogToReturn = getDIALOG_INFO(SettingsFragmentActivity.this);

			break;

		default:
			dialogToReturn = null;
		}

		return dialogToReturn;

	}

	

	public boolean onOptionsItemSelected(MenuItem item) {
		

		// The up arrow closes the screen; any other item returns false as unhandled.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;

	}

	public void onClick(View v) {

	}

	public void manageCouponShare() {
		

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		

	}

	/**
	 * Builds a new dialog on every call from the buy_pro_dialog layout. Buy-now starts an
	 * ACTION_VIEW intent on a market URI through the given context; cancel's listener is empty,
	 * and the dialog dismisses itself on either button.
	 */
	public static Dialog getDIALOG_INFO(final Context context) {
		AlertDialog alertDialog = null;
		LayoutInflater factory = LayoutInflater.from(context);
		final View aboutView = factory.inflate(R.layout.buy_pro_dialog, null);

		alertDialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)

				.setView(aboutView)

				.setPositiveButton(R.string.buy_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								context.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.example.alarmclock.pro")));

							}
						})

				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();

		return alertDialog;

	}

}
