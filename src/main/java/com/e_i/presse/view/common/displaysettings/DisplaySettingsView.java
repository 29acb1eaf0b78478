/*
 * Offers five fixed text zooms on a seek bar and a theme in a radio group, previewing the zoom on
 * a sample text. The seek bar's progress is the index into ZOOM_STEPS: getZoomValue reads the step
 * back from it, and setZoomValue snaps any float to the nearest index first. The theme lives in
 * selectedTheme, which both the radio group's listener and setSelectedTheme write. The view
 * applies neither value itself; the host reads them through the getters, and the two buttons only
 * report to the listener.
 */
package com.e_i.presse.view.common.displaysettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.e_i.presse.R;
import com.e_i.presse.view.common.CustomTextView;

/**
 * Choice of the text size, in steps, and of the light or dark theme, with cancel and validate
 * buttons for the screen that hosts it.
 */
public class DisplaySettingsView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void userHasClickedOnCancel();
        void userHasClickedOnValidate();
    }

    /**
     * The text zooms offered, smallest first; 1 is the size of the layouts.
     */
    static final float[] ZOOM_STEPS = {0.85f, 1f, 1.15f, 1.3f, 1.5f};

    private Listener listener;
    private final SeekBar zoomSeekBar;
    private final CustomTextView sampleTextView;
    private final RadioGroup themeRadioGroup;
    /**
     * Follow-system until a radio button is checked or setSelectedTheme is called, so
     * getSelectedTheme returns that mode for an untouched view.
     */
    private int selectedTheme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;

    public DisplaySettingsView(Context context) {
        this(context, null);
    }

    public DisplaySettingsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplaySettingsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.display_settings_view_layout, this);
        zoomSeekBar = findViewById(R.id.display_settings_zoom_seekbar);
        sampleTextView = findViewById(R.id.display_settings_sample);
        themeRadioGroup = findViewById(R.id.display_settings_theme_group);
        // Progress 0 to 4 maps one to one onto the five indexes of ZOOM_STEPS, which getZoomValue
        // and onProgressChanged rely on to index the array without a bounds check.
        zoomSeekBar.setMax(ZOOM_STEPS.length - 1);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        // Runs after the seek bar listener is set, so moving from progress 0 to 1 also fires
        // onProgressChanged; the view therefore opens on zoom 1.
        setZoomValue(1f);
        // Only the two known ids change selectedTheme; clearCheck reports -1, which matches
        // neither, so the system mode kept by setSelectedTheme survives the clear.
        themeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.display_settings_theme_light) {
                selectedTheme = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (checkedId == R.id.display_settings_theme_dark) {
                selectedTheme = AppCompatDelegate.MODE_NIGHT_YES;
            }
        });
        // Both buttons do nothing while no listener is set.
        findViewById(R.id.display_settings_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.userHasClickedOnCancel();
            }
        });
        findViewById(R.id.display_settings_validate).setOnClickListener(v -> {
            if (listener != null) {
                listener.userHasClickedOnValidate();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float getZoomValue() {
        return ZOOM_STEPS[zoomSeekBar.getProgress()];
    }

    /**
     * A zoom between two steps selects the nearest one.
     */
    public void setZoomValue(float zoomValue) {
        zoomSeekBar.setProgress(getNearestStep(zoomValue));
        // Resized from the snapped step, not from zoomValue, so 1.2 previews 1.15; the explicit
        // call also covers the case where progress does not change and no callback fires.
        sampleTextView.setTextSizeWithZoom(getZoomValue());
    }

    public int getSelectedTheme() {
        return selectedTheme;
    }

    /**
     * Light or dark; any other mode (the system's) checks neither and is kept as it is.
     */
    public void setSelectedTheme(int theme) {
        // The raw mode is stored even when no button matches it, and getSelectedTheme returns it
        // unchanged.
        selectedTheme = theme;
        if (theme == AppCompatDelegate.MODE_NIGHT_NO) {
            themeRadioGroup.check(R.id.display_settings_theme_light);
        } else if (theme == AppCompatDelegate.MODE_NIGHT_YES) {
            themeRadioGroup.check(R.id.display_settings_theme_dark);
        } else {
            themeRadioGroup.clearCheck();
        }
    }

    /**
     * Linear scan keeping the closest step; the strict comparison lets a tie keep the smaller
     * index. Example: 1.2 is 0.35, 0.2, 0.05, 0.1 and 0.3 away from the steps, so index 2 (1.15);
     * 2.0 gives index 4 and 0.5 gives 0. A NaN zoom compares false everywhere and yields 0.
     */
    static int getNearestStep(float zoomValue) {
        int nearest = 0;
        for (int i = 1; i < ZOOM_STEPS.length; i++) {
            if (Math.abs(ZOOM_STEPS[i] - zoomValue) < Math.abs(ZOOM_STEPS[nearest] - zoomValue)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress alike, so the sample follows every change of
        // the bar.
        sampleTextView.setTextSizeWithZoom(ZOOM_STEPS[progress]);
    }

    /**
     * Only the progress matters; touch start and stop need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
