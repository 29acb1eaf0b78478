/*
 * Bottom block whose consent, subscribe, login and fold buttons all report through one listener
 * together with the fold state. That state changes only through handleViewState: a click on the
 * fold button reports the requested state, the opposite of the current one, without folding
 * anything, so the block folds only once the caller calls handleViewState back. handleUserStatus
 * hides the login button for a connected user, and handleVisibility shows or removes the whole
 * block.
 */
package com.e_i.presse.view.consent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.e_i.presse.R;

/**
 * Bottom block shown on a detail to a non-subscriber who refused the ad purposes: it offers to
 * change the consent, to subscribe or to log in. It can be folded to its title; the fold state is
 * the caller's to keep.
 */
public class ConsentForceRecollectionView extends FrameLayout implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnCMPButtonInConsent(boolean userHasReducedConsentForceRecollectionView);
        void userHasClickedOnConnexionButtonInConsent(boolean userHasReducedConsentForceRecollectionView);
        void userHasClickedOnSubscribeButtonInConsent(boolean userHasReducedConsentForceRecollectionView);
        void userHasClickedOnConsentFold(boolean userHasReducedConsentForceRecollectionView);
    }

    private Listener listener;
    private final View detailsView;
    private final View connectionButton;
    private final TextView foldButton;
    /**
     * Mirror of the last handleViewState call, passed along with every click.
     */
    private boolean isReduced = false;

    public ConsentForceRecollectionView(Context context) {
        this(context, null);
    }

    public ConsentForceRecollectionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsentForceRecollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.consent_force_recollection_layout, this);
        detailsView = findViewById(R.id.consent_details);
        connectionButton = findViewById(R.id.consent_connection_button);
        foldButton = findViewById(R.id.consent_fold_button);
        findViewById(R.id.consent_cmp_button).setOnClickListener(this);
        findViewById(R.id.consent_subscribe_button).setOnClickListener(this);
        connectionButton.setOnClickListener(this);
        foldButton.setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void handleVisibility(boolean display) {
        setVisibility(display ? VISIBLE : GONE);
    }

    /**
     * A connected user is not offered to log in.
     */
    public void handleUserStatus(Boolean isUserConnected) {
        // Null counts as not connected, so the login button stays visible.
        connectionButton.setVisibility(Boolean.TRUE.equals(isUserConnected) ? GONE : VISIBLE);
    }

    /**
     * Reduced, only the title and the unfold button remain.
     */
    public void handleViewState(Boolean reduced) {
        // Null counts as unfolded; the details are hidden only for TRUE.
        isReduced = Boolean.TRUE.equals(reduced);
        detailsView.setVisibility(isReduced ? GONE : VISIBLE);
        foldButton.setText(isReduced ? R.string.consent_recollection_unfold : R.string.consent_recollection_fold);
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, the fold button included.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.consent_cmp_button) {
            listener.userHasClickedOnCMPButtonInConsent(isReduced);
        } else if (id == R.id.consent_subscribe_button) {
            listener.userHasClickedOnSubscribeButtonInConsent(isReduced);
        } else if (id == R.id.consent_connection_button) {
            listener.userHasClickedOnConnexionButtonInConsent(isReduced);
        } else if (id == R.id.consent_fold_button) {
            // Sends the wanted state, not the current one: true when the block is unfolded and the
            // user asks to reduce it.
            listener.userHasClickedOnConsentFold(!isReduced);
        }
    }
}
