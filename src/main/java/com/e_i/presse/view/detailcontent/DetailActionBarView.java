/*
 * Inflates the detail action bar layout into itself as a horizontal row, centred vertically, and
 * sends clicks on its five buttons to a single Listener. The screen sets the listener, then shows
 * or hides the subscribe and comment buttons and updates the comment count badge once it knows
 * what applies. Clicks that arrive before a listener is set are dropped.
 */
package com.e_i.presse.view.detailcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.e_i.presse.R;

/**
 * Top bar of a content detail: back, subscribe, text size, comments (with their count) and share.
 */
public class DetailActionBarView extends LinearLayout implements View.OnClickListener {

    /**
     * One callback per button; the host decides what action each one starts.
     */
    public interface Listener {
        void userHasClickedOnBackButton();
        void userHasClickedOnShareButton();
        void userHasClickedOnZoom();
        void userHasClickedOnSubscribeButton();
        void userHasClickedOnCommentButton();
    }

    private Listener listener;
    private final TextView subscribeButton;
    private final View commentButton;
    private final TextView commentBadge;

    public DetailActionBarView(Context context) {
        this(context, null);
    }

    public DetailActionBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailActionBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this view as root makes the buttons its children, so the findViewById
        // lookups below can only succeed after this call.
        inflate(context, R.layout.detail_action_bar_layout, this);
        subscribeButton = findViewById(R.id.detail_subscribe_button);
        commentButton = findViewById(R.id.detail_comment_button);
        commentBadge = findViewById(R.id.detail_comment_badge);
        findViewById(R.id.detail_back_button).setOnClickListener(this);
        findViewById(R.id.detail_share_button).setOnClickListener(this);
        findViewById(R.id.detail_zoom_button).setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        // Hidden until the screen knows the user and the content allow them.
        subscribeButton.setVisibility(GONE);
        commentButton.setVisibility(GONE);
    }

    /**
     * Returns whatever text the subscribe button shows at the time of the call.
     */
    public String getLabelSubscribeButton() {
        return subscribeButton.getText().toString();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSubscribeButtonVisibility(boolean visible) {
        subscribeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCommentButtonVisibility(boolean visible) {
        commentButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The badge shows only a positive count.
     */
    public void setCommentNumberBadge(int numberOfComments) {
        // The text is set even when the badge is hidden. For example, 0 sets "0" and hides the
        // badge, while 12 shows "12".
        commentBadge.setText(String.valueOf(numberOfComments));
        commentBadge.setVisibility(numberOfComments > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps made before setListener is called do nothing.
        if (listener == null) {
            return;
        }
        // One handler serves every button by switching on the view id; an id that matches none of
        // them is ignored.
        int id = v.getId();
        if (id == R.id.detail_back_button) {
            listener.userHasClickedOnBackButton();
        } else if (id == R.id.detail_share_button) {
            listener.userHasClickedOnShareButton();
        } else if (id == R.id.detail_zoom_button) {
            listener.userHasClickedOnZoom();
        } else if (id == R.id.detail_subscribe_button) {
            listener.userHasClickedOnSubscribeButton();
        } else if (id == R.id.detail_comment_button) {
            listener.userHasClickedOnCommentButton();
        }
    }
}
