/*
 * Keeps an int preference between a minimum and a maximum taken from the XML attributes, and draws
 * it as a bar under the standard title row with the value and its units beside it. The bar's
 * progress is the value minus the minimum, so its range starts at zero. Each move is offered to
 * the change listener first: if the listener refuses it, the bar springs back; if it accepts, the
 * value is stored at once with persistInt.
 */
package com.robobunny;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the outside SeekBarPreference library (not served by any registry): an int
 * preference shown as a seek bar under its title. From preference XML it reads android:max,
 * android:defaultValue and, in the namespace http://robobunny.com, min and unitsRight. The value is
 * persisted under the preference's key as soon as the bar moves.
 */
public class SeekBarPreference extends android.preference.Preference implements
		SeekBar.OnSeekBarChangeListener {

	private static final String ANDROIDNS = "http://schemas.android.com/apk/res/android";
	private static final String ROBOBUNNYNS = "http://robobunny.com";
	private static final int DEFAULT_VALUE = 50;

	private static final Object TAG_SEEKBAR = "seekBarPrefBar";
	private static final Object TAG_VALUE = "seekBarPrefValue";

	private int mMaxValue = 100;
	private int mMinValue = 0;
	private String mUnitsRight = "";
	private int mCurrentValue = DEFAULT_VALUE;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPreference(attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPreference(attrs);
	}

	private void initPreference(AttributeSet attrs) {
		if (attrs != null) {
			mMaxValue = attrs.getAttributeIntValue(ANDROIDNS, "max", 100);
			mMinValue = attrs.getAttributeIntValue(ROBOBUNNYNS, "min", 0);
			String units = attrs.getAttributeValue(ROBOBUNNYNS, "unitsRight");
			if (units != null)
				mUnitsRight = units;
		}
		if (mMaxValue < mMinValue)
			mMaxValue = mMinValue;
		mCurrentValue = clamp(mCurrentValue);
	}

	private int clamp(int value) {
		if (value < mMinValue)
			return mMinValue;
		if (value > mMaxValue)
			return mMaxValue;
		return value;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View standard = super.onCreateView(parent);
		Context context = getContext();

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		SeekBar seekBar = new SeekBar(context);
		seekBar.setTag(TAG_SEEKBAR);
		row.addView(seekBar, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		TextView valueText = new TextView(context);
		valueText.setTag(TAG_VALUE);
		valueText.setMinEms(3);
		row.addView(valueText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(standard, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(row, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, 0, 0, 8);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// A recycled row may come from another SeekBarPreference, so the bar is bound anew here.
		SeekBar seekBar = (SeekBar) view.findViewWithTag(TAG_SEEKBAR);
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(mMaxValue - mMinValue);
		seekBar.setProgress(mCurrentValue - mMinValue);
		seekBar.setEnabled(isEnabled());
		seekBar.setOnSeekBarChangeListener(this);
		((TextView) view.findViewWithTag(TAG_VALUE)).setText(valueText());
	}

	private String valueText() {
		return mCurrentValue + mUnitsRight;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int newValue = clamp(progress + mMinValue);
		if (newValue == mCurrentValue)
			return;
		if (!callChangeListener(Integer.valueOf(newValue))) {
			seekBar.setProgress(mCurrentValue - mMinValue);
			return;
		}
		mCurrentValue = newValue;
		View row = (View) seekBar.getParent();
		TextView valueText = (TextView) row.findViewWithTag(TAG_VALUE);
		if (valueText != null)
			valueText.setText(valueText());
		persistInt(newValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		return Integer.valueOf(ta.getInt(index, DEFAULT_VALUE));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			mCurrentValue = clamp(getPersistedInt(mCurrentValue));
		} else {
			int value = mCurrentValue;
			if (defaultValue instanceof Integer)
				value = ((Integer) defaultValue).intValue();
			mCurrentValue = clamp(value);
			persistInt(mCurrentValue);
		}
	}
}
