/*
 * Tracks whether a preference screen built on this class is in the foreground: onResume sets a
 * static flag and onPause clears it, and any code can read it through isApplicationVisible().
 */
package com.ixvadex.smartcubelibrary;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class IxvadexSherlockPreferenceActivity 
extends SherlockPreferenceActivity {


	/**
	 * Being static, the flag is shared by every instance, so whichever instance resumes or pauses
	 * last decides its value.
	 */
	private static boolean isApplicationVisible=false;

	public void onResume () 
	{
		super.onResume();
		setApplicationVisible(true);
	}

	public void onPause () 
	{
		super.onPause();
		setApplicationVisible(false);
	}

	/**
	 *  @return the isApplicationVisible
	 */
	public static boolean isApplicationVisible() {
		return isApplicationVisible;
	}

	/**
	 * @param isApplicationVisible the isApplicationVisible to set
	 */
	public static void setApplicationVisible(boolean isApplicationVisible) {
		IxvadexSherlockPreferenceActivity.isApplicationVisible = isApplicationVisible;
	}



}
