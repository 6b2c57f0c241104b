/*
 * Holds the picked colour in one field that every path sets through setColor, which redraws the
 * new swatch, the hex text and the four bars. The updatingBars flag stops those bar moves from
 * feeding back into setColor while it runs. onCreate must run before setColor, because it builds
 * the views that setColor writes to.
 */
package de.devmil.common.ui.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the outside colour selector library (not served by any registry): a dialog that
 * opens on the colour it is given, lets the user pick a colour from a palette or with alpha, red,
 * green and blue bars, and reports the picked colour through OnColorChangedListener when OK is
 * pressed. Tapping "Old" goes back to the starting colour; Cancel and back report nothing.
 */
public class ColorSelectorDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	static final int[] PALETTE = { Color.BLACK, Color.DKGRAY, Color.GRAY,
			Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.CYAN, Color.MAGENTA, 0xFFFF8800, 0xFF8800FF };

	private final OnColorChangedListener listener;
	private final int initialColor;
	private int color;

	private View swatchNew;
	private TextView textHex;
	private final SeekBar[] bars = new SeekBar[4];
	private boolean updatingBars;

	public ColorSelectorDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
		this.color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a colour");
		Context context = getContext();
		int pad = 8;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		// old colour (tap to go back to it) beside the new one
		LinearLayout swatches = new LinearLayout(context);
		View swatchOld = swatch(context, initialColor, "Old");
		swatchOld.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setColor(initialColor);
			}
		});
		swatchNew = swatch(context, color, "New");
		swatches.addView(swatchOld, weighted(48));
		swatches.addView(swatchNew, weighted(48));
		root.addView(swatches);

		textHex = new TextView(context);
		root.addView(textHex);

		LinearLayout palette = new LinearLayout(context);
		for (final int paletteColor : PALETTE) {
			View v = swatch(context, paletteColor, hex(paletteColor));
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor(paletteColor);
				}
			});
			palette.addView(v, weighted(32));
		}
		root.addView(palette);

		String[] names = { "A", "R", "G", "B" };
		for (int i = 0; i < 4; i++) {
			LinearLayout row = new LinearLayout(context);
			TextView label = new TextView(context);
			label.setText(names[i]);
			label.setMinEms(1);
			row.addView(label);
			SeekBar bar = new SeekBar(context);
			bar.setMax(255);
			bar.setContentDescription(names[i]);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (!updatingBars)
						setColor(Color.argb(bars[0].getProgress(),
								bars[1].getProgress(), bars[2].getProgress(),
								bars[3].getProgress()));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			bars[i] = bar;
			row.addView(bar, weighted(ViewGroup.LayoutParams.WRAP_CONTENT));
			root.addView(row);
		}

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.colorChanged(color);
				dismiss();
			}
		});
		buttons.addView(cancel, weighted(ViewGroup.LayoutParams.WRAP_CONTENT));
		buttons.addView(ok, weighted(ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(buttons);

		setContentView(root);
		setColor(color);
	}

	private static LinearLayout.LayoutParams weighted(int height) {
		return new LinearLayout.LayoutParams(0, height, 1f);
	}

	private static View swatch(Context context, int swatchColor, String description) {
		View v = new View(context);
		v.setBackgroundColor(swatchColor);
		v.setContentDescription(description);
		return v;
	}

	private static String hex(int c) {
		return String.format("#%08X", c);
	}

	private void setColor(int newColor) {
		color = newColor;
		swatchNew.setBackgroundColor(newColor);
		textHex.setText(hex(newColor));
		updatingBars = true;
		bars[0].setProgress(Color.alpha(newColor));
		bars[1].setProgress(Color.red(newColor));
		bars[2].setProgress(Color.green(newColor));
		bars[3].setProgress(Color.blue(newColor));
		updatingBars = false;
	}
}
