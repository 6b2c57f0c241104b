/*
 * Shows the transparentactivity layout and fills its bottom LinearLayout with one button per
 * drawable in menuSlideIds, each wrapped in a padded container. Each button's view id is set to
 * its drawable resource id. Both click listeners pass that id on, and the handlers identify the
 * menu entry by comparing it against those drawables. A long press shows a short toast naming the
 * entry, and the activity finishes itself when stopped.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

public class TransparentActivityReal extends Activity {

	MyView editview;

	/**
	 * The array order sets the left-to-right order of the buttons, and each entry doubles as that
	 * button's view id.
	 */
	private Integer[] menuSlideIds = new Integer[] {
			R.drawable.ic_input_delete48, R.drawable.ic_menu_delete,
			R.drawable.ic_menu_edit, R.drawable.ic_menu_compose,
			R.drawable.ic_menu_gallery };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transparentactivity);

		editview = (MyView) findViewById(R.id.MyView);

		// Slide menu buttons
		LinearLayout LinearLayoutBottomMenu = (LinearLayout) findViewById(R.id.LinearLayoutBottomMenu);
		for (int i = 0; i < menuSlideIds.length; i++) {

			Button currentButton = new Button(this);
			currentButton.setBackgroundResource(R.drawable.gallery_background_1);
			currentButton.setCompoundDrawablesWithIntrinsicBounds(
					menuSlideIds[i], 0, 0, 0);

			currentButton.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));

			// Using the drawable id as view id lets shared handlers tell buttons apart without any
			// per-button state.
			currentButton.setId(menuSlideIds[i]);
			currentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSlideMenuClickListener(v.getId());
				}
			});

			currentButton.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					onSlideMenuLongClickListener(v.getId());
					// Returning true consumes the long press, so a normal click is not also
					// delivered.
					return true;
				}
			});

			LinearLayout linearLayoutKare = new LinearLayout(this);
			linearLayoutKare.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			// Each button sits in its own container so it gets horizontal spacing from its
			// neighbours.
			linearLayoutKare.setPadding(7, 2, 7, 0);
			linearLayoutKare.addView(currentButton);
			LinearLayoutBottomMenu.addView(linearLayoutKare);

		}

	}

	protected void onPause() {
		super.onPause();
	};

	protected void onStop() {
		super.onStop();
		// Finishing in onStop ends the screen once it is no longer visible, instead of keeping it
		// on the back stack.
		finish();
	}

	public void setFullScreen() {
		// requestWindowFeature throws once content has been set, so this works only if called
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Compares the id with each menu drawable and toasts that entry's label; any other id does
	 * nothing.
	 */
	public void onSlideMenuLongClickListener(int intDrawableId) {

		if (intDrawableId == R.drawable.ic_input_delete48) {
			Toast.makeText(TransparentActivityReal.this, "Delete Last", Toast.LENGTH_SHORT)
					.show();
		}

		else if (intDrawableId == R.drawable.ic_menu_delete) {
			Toast.makeText(TransparentActivityReal.this, "Delete All", Toast.LENGTH_SHORT)
					.show();
		}

		else if (intDrawableId == R.drawable.ic_menu_edit) {
			Toast.makeText(TransparentActivityReal.this, "Finger Color", Toast.LENGTH_SHORT)
					.show();
		} else if (intDrawableId == R.drawable.ic_menu_compose) {
			Toast.makeText(TransparentActivityReal.this, "Background Color", Toast.LENGTH_SHORT)
					.show();
		} else if (intDrawableId == R.drawable.ic_menu_gallery) {
			Toast.makeText(TransparentActivityReal.this, "From Gallery", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void onSlideMenuClickListener(int intDrawableId) {
	}

}
