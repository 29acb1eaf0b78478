/*
 * Shows the time left until a target date as a line of text and refreshes it once a second through
 * a Runnable that posts itself. setTargetDate and attaching to a window both cancel any pending
 * tick and run update at once; update schedules the next tick only while attached, and detaching
 * cancels it. When the date is reached the view goes GONE, the date is cleared and the listener is
 * called.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.e_i.presse.R;
import com.e_i.presse.helpers.skin.SkinThemeHelper;

import java.util.Date;
import java.util.Locale;

/**
 * The time left until a date ("Commence dans 2j 03:04:05"), updated every second while the view is
 * attached; the listener is told once the date is reached, and the view hides.
 */
public class CountDownView extends AppCompatTextView {
    public interface Listener {
        void countDownHasExpired();
    }

    private Date targetDate;
    private Listener listener;
    /**
     * Held in a field so that removeCallbacks matches the exact Runnable that was posted.
     */
    private final Runnable tick = this::update;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetDate(Date targetDate, Listener listener) {
        this.targetDate = targetDate;
        this.listener = listener;
        // Cancelling the pending tick first keeps a single chain of updates running.
        removeCallbacks(tick);
        update();
    }

    public void applySkin(SkinThemeHelper.SkinTheme skinTheme) {
        setTextColor(skinTheme.getTextColor());
    }

    private void update() {
        if (targetDate == null) {
            return;
        }
        // Whole seconds left, truncated: 90061 s gives 1 day and 3661 s, shown as the start-in
        // text followed by "1j 01:01:01"; the day part is left out when it is 0.
        long left = (targetDate.getTime() - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            setVisibility(GONE);
            // Clearing the date makes later ticks and reattachments return early, so the listener
            // is called once per target date.
            targetDate = null;
            if (listener != null) listener.countDownHasExpired();
            return;
        }
        setVisibility(VISIBLE);
        long days = left / 86400;
        String time = String.format(Locale.FRANCE, "%02d:%02d:%02d", (left % 86400) / 3600, (left % 3600) / 60, left % 60);
        setText(getResources().getString(R.string.portal_promotion_start_in) + " " + (days > 0 ? days + "j " : "") + time);
        if (isAttachedToWindow()) postDelayed(tick, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
