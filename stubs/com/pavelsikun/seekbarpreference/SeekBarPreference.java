/*
 * Stand-in for SeekBarPreference of the third-party material seek bar preference library, which no
 * registry here serves. Written from its callers: a Preference inflated from XML (android:max,
 * android:defaultValue) that shows a SeekBar and keeps its int value in the preference store.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private final int max;
    private int value;
    private Runnable onValueChanged;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    /** Sets the callback that runs each time the user changes the value. */
    public void a(Runnable onValueChanged) {
        this.onValueChanged = onValueChanged;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        widgetFrame.addView(new SeekBar(getContext()), (int) (160 * getContext().getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        widgetFrame.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) ((ViewGroup) view.findViewById(android.R.id.widget_frame)).getChildAt(0);
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && callChangeListener(progress)) {
            value = progress;
            persistInt(progress);
            if (onValueChanged != null) {
                onValueChanged.run();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
