/*
 * Opens the system live wallpaper chooser as soon as the activity is created, and closes once the
 * chooser returns. If no activity handles the chooser action, a device-specific wallpaper action
 * is tried next, and a toast reports it if that is missing too. Both launches use REQUEST_CODE,
 * which onActivityResult checks before finishing.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class OpenActivity extends Activity
{
	private int REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		try {
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivityForResult(intent,REQUEST_CODE);
			Toast toast = Toast.makeText(this, "Slide down for SmartCube in the list.", Toast.LENGTH_LONG);
			toast.show();

		} catch (ActivityNotFoundException anfe) {
			// Reached only when no activity handles the standard chooser intent.
			try {
				Intent i = new Intent();
				i.setAction("com.bn.nook.CHANGE_WALLPAPER");
				startActivityForResult(i,REQUEST_CODE);
				Toast toast = Toast.makeText(this, "Select SmartCube from the Live Wallpapers list.", Toast.LENGTH_LONG);
				toast.show();

			} catch (ActivityNotFoundException anfe2) {
				Toast toast = Toast.makeText(this, "LIVE WALLPAPER CHOOSER can not be found.", Toast.LENGTH_LONG);
				toast.show();
				anfe2.printStackTrace();
			}
		}
	}
	
	@Override  
	   protected void onActivityResult( int requestCode, int resultCode, Intent data ) {  
		
		super.onActivityResult( requestCode, resultCode, data );  
	   
	    // Only a result for this activity's own request closes it.
	    if ( requestCode == REQUEST_CODE ) {
	    	finish();
	    }  
	}
}
