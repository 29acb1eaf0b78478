/*
 * A RecyclerView view holder for the kiosk's in-app promotion card. newInstance inflates the
 * layout and the constructor wires the click targets. bind sets visibility, button text and a
 * cropped image from the essential and connected flags. onClick sends an analytics tag and then
 * forwards the click to the Listener. The listener is held weakly, and the isEssential value
 * stored by bind decides which listener method the subscribe button calls.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.ImageLoadingUtils;

import java.lang.ref.WeakReference;

public class InAppPromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final CustomTextView descriptionTextView;
    private final CustomTextView connectionTextView;
    private final CustomTextView accessTextView;
    private final ImageView editionImageView;
    private final CustomTextView subscribeButton;
    /**
     * A weak reference, so the holder does not keep the listener alive; once it has been
     * collected, clicks are dropped.
     */
    private final WeakReference<Listener> listenerWeakReference;

    /**
     * Set by bind and read by onClick to route subscribe clicks.
     */
    private boolean isEssential;

    private InAppPromotionViewHolder(final View itemView, final Listener listener) {
        super(itemView);

        descriptionTextView = itemView.findViewById(R.id.description_textview);
        connectionTextView = itemView.findViewById(R.id.connection_button);
        accessTextView = itemView.findViewById(R.id.access_textview);
        editionImageView = itemView.findViewById(R.id.edition_imageview);
        subscribeButton = itemView.findViewById(R.id.subscribe_button);

        listenerWeakReference = new WeakReference<>(listener);

        // Only the description, connection and subscribe views are clickable. The access text and
        // the image are not.
        descriptionTextView.setOnClickListener(this);
        connectionTextView.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        TextExtensionsKt._setUnderlinedTextAfterText(connectionTextView,
                itemView.getResources().getString(R.string.common_action_haveaccount_seg1),
                itemView.getResources().getString(R.string.common_action_haveaccount_seg2));
    }

    public static InAppPromotionViewHolder newInstance(final ViewGroup parent, final Listener listener) {
        final View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_in_app_purchase_item_layout);
        return new InAppPromotionViewHolder(view, listener);
    }

    private void tagSubscribeButton(final String buttonLabel) {
        // The tag carries the clicked view's current text and the fragment's kiosk URL.
        AnalyticsHelper.Kiosk.INSTANCE.tagSubscribeButtonClickOnKioskPage(buttonLabel, CatalogFragment.KIOSK_URL);
    }

    /**
     * Visibility follows two rules. The connection prompt shows only when the user is neither
     * essential nor connected; the access text shows only for essential users. Example: essential
     * and connected shows the access text and hides the prompt.
     */
    public void bind(final boolean _isEssential,
                     final boolean _isConnected,
                     final String pictureUrl) {
        isEssential = _isEssential;

        connectionTextView.setVisibility(!_isEssential && !_isConnected ?
                View.VISIBLE : View.GONE);
        accessTextView.setVisibility(_isEssential ?
                View.VISIBLE : View.GONE);

        if (_isEssential) {
            subscribeButton.setText(subscribeButton.getContext().getString(R.string.kiosk_button_essentialsubscription));
        } else {
            subscribeButton.setText(subscribeButton.getContext().getString(R.string.account_button_subscription));
        }
        // Half of the in_app_image_height dimension is passed as the vertical argument. A 300 px
        // dimension gives 150, and ic_empty_library is the fallback drawable.
        final int pictureVerticalOffset = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.in_app_image_height);
        ImageLoadingUtils.loadImageAndCropFromTop(editionImageView, 0, pictureVerticalOffset / 2,
                pictureUrl, R.drawable.ic_empty_library);
    }

    @Override
    public void onClick(View v) {
        // Ignores null views and a listener that has been collected.
        if (v != null
                && listenerWeakReference != null
                && listenerWeakReference.get() != null) {
            final int id = v.getId();
            if (id == R.id.description_textview) {
                tagSubscribeButton(descriptionTextView.getText().toString());
                // Passes the adapter position at click time, which can be NO_POSITION if the item
                // is being removed.
                listenerWeakReference.get().userHasClickedOnDescriptionButton(getAdapterPosition());
            } else if (id == R.id.connection_button) {
                // This path sends no analytics tag.
                listenerWeakReference.get().userHasClickedOnConnectionButton();
            } else if (id == R.id.subscribe_button) {
                tagSubscribeButton(subscribeButton.getText().toString());
                // Essential users are routed to changing their offer, others to subscribing,
                // matching the button text set in bind.
                if (isEssential) {
                    listenerWeakReference.get().userHasClickedOnChangeOffer();
                } else {
                    listenerWeakReference.get().userHasClickedOnSubscribeButton();
                }
            }
        }
    }

    /**
     * Implemented by the host screen. Each method maps to one clickable view, with the subscribe
     * button split by isEssential.
     */
    public interface Listener {
        void userHasClickedOnSubscribeButton();

        void userHasClickedOnChangeOffer();

        void userHasClickedOnConnectionButton();

        void userHasClickedOnDescriptionButton(final int pressedPosition);
    }
}
