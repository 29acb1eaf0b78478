/*
 * Extends WebView with two kinds of notification: each scroll change goes to every listener added,
 * and one nested-scroll listener learns when the page starts or stops scrolling sideways by
 * itself. The sideways state is set from onOverScrolled, which compares the requested horizontal
 * position with the current one, and is cleared when the scroll is clamped at an edge or the touch
 * ends. The listener hears only changes of that state, never the same value twice in a row.
 */
package com.e_i.presse.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView that reports its vertical scroll to any number of listeners, and tells a parent (a pager
 * or a list) when the page itself scrolls sideways, so that the parent lets the gesture through.
 */
public class CustomWebView extends WebView {

    public interface NestedScrollListener {
        void isNestedScrolling(boolean value);
    }

    public interface ScrollChangeListener {
        void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private NestedScrollListener nestedScrollListener;
    private final List<ScrollChangeListener> scrollChangeListeners = new ArrayList<>();
    private boolean isNestedScrolling = false;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListeners.add(listener);
    }

    public void setNestedScrollListener(NestedScrollListener nestedScrollListener) {
        this.nestedScrollListener = nestedScrollListener;
    }

    /**
     * Only a change is reported, so the many over-scroll calls of one drag give the listener a
     * single true.
     */
    private void setNestedScrolling(boolean value) {
        if (isNestedScrolling != value) {
            isNestedScrolling = value;
            if (nestedScrollListener != null) {
                nestedScrollListener.isNestedScrolling(value);
            }
        }
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Listeners are called in the order they were added.
        for (ScrollChangeListener listener : scrollChangeListeners) {
            listener.onScrollChange(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Compared before super, which may move the page: a request from 0 to 12 means the page
        // itself moves sideways, while a drag held at the edge asks for 0 again and only sets
        // clampedX.
        boolean movedSideways = scrollX != getScrollX();
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // While the page itself moves sideways the gesture is its own; at its edge the parent
        // may take it again.
        if (movedSideways) {
            setNestedScrolling(true);
        } else if (clampedX) {
            setNestedScrolling(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting or cancelling the touch ends any sideways scroll, so the parent gets gestures
        // back even when no clamped over-scroll came.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setNestedScrolling(false);
        }
        return super.onTouchEvent(event);
    }
}
