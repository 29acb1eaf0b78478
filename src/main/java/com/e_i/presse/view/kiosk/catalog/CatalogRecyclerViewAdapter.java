/*
 * Feeds the kiosk catalogue list from ElementBase items that ListAdapter diffs: a promotion, an
 * edition shown large, and universes, each with a horizontal nested list of editions. The view
 * type is chosen from the element's class, and onBindViewHolder casts each element to the type its
 * holder expects. Promotion clicks come to this adapter, which implements the promotion holder's
 * listener, and are passed on to CatalogRecyclerViewAdapterListener. Edition clicks and the
 * universe modify button reach that same listener directly. Each universe row keeps its own
 * ListAdapter, so only the editions that changed are rebound.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.InAppPromotionElement;
import com.e_i.presse.view.kiosk.viewobjects.UniverseElement;


/**
 * The kiosk catalogue: the subscription promotion or the highlighted edition, then one row of editions per universe.
 */
public class CatalogRecyclerViewAdapter extends ListAdapter<ElementBase, RecyclerView.ViewHolder>
        implements InAppPromotionViewHolder.Listener {

    private static final int TYPE_PROMOTION = 0;
    private static final int TYPE_HIGHLIGHTED_EDITION = 1;
    private static final int TYPE_UNIVERSE = 2;

    /**
     * Universe rows match by label, so a universe whose editions change is updated in place. Any
     * other pair matches whenever both have the same class, so a new highlighted edition counts as
     * a change to the old row, not as a new one.
     */
    private static final DiffUtil.ItemCallback<ElementBase> DIFF_CALLBACK = new DiffUtil.ItemCallback<ElementBase>() {
        @Override
        public boolean areItemsTheSame(@NonNull ElementBase oldItem, @NonNull ElementBase newItem) {
            if (oldItem instanceof UniverseElement && newItem instanceof UniverseElement) {
                return ((UniverseElement) oldItem).getLabel().equals(((UniverseElement) newItem).getLabel());
            }
            return oldItem.getClass() == newItem.getClass();
        }

        @Override
        public boolean areContentsTheSame(@NonNull ElementBase oldItem, @NonNull ElementBase newItem) {
            // Relies on each element's equals; for EditionElement this compares key, date,
            // universe, download state and image URL.
            return oldItem.equals(newItem);
        }
    };

    private final CatalogRecyclerViewAdapterListener listener;

    public CatalogRecyclerViewAdapter(CatalogRecyclerViewAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is neither a promotion nor an edition falls to TYPE_UNIVERSE, and
        // onBindViewHolder then casts it to UniverseElement.
        final ElementBase element = getItem(position);
        if (element instanceof InAppPromotionElement) {
            return TYPE_PROMOTION;
        }
        return element instanceof EditionElement ? TYPE_HIGHLIGHTED_EDITION : TYPE_UNIVERSE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PROMOTION:
                return InAppPromotionViewHolder.newInstance(parent, this);
            case TYPE_HIGHLIGHTED_EDITION:
                // The highlighted edition reuses EditionViewHolder with a larger layout and the
                // adapter's listener for open and cancel clicks.
                return new EditionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_highlighted_edition_item_layout), listener);
            default:
                return new UniverseViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_universe_item_layout));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ElementBase element = getItem(position);
        // Dispatch is on the holder's class, which onCreateViewHolder chose from this same
        // position's view type, so each cast matches its element.
        if (holder instanceof InAppPromotionViewHolder) {
            final InAppPromotionElement promotion = (InAppPromotionElement) element;
            ((InAppPromotionViewHolder) holder).bind(promotion.isEssential(), promotion.isConnected(), promotion.getPictureUrl());
        } else if (holder instanceof EditionViewHolder) {
            ((EditionViewHolder) holder).bind((EditionElement) element);
        } else {
            ((UniverseViewHolder) holder).bind((UniverseElement) element);
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        // Promotion callbacks are passed unchanged to the screen's listener.
        listener.userHasClickedOnSubscribeButton();
    }

    @Override
    public void userHasClickedOnChangeOffer() {
        listener.userHasClickedOnChangeOffer();
    }

    @Override
    public void userHasClickedOnConnectionButton() {
        listener.userHasClickedOnConnectionButton();
    }

    @Override
    public void userHasClickedOnDescriptionButton(int pressedPosition) {
        // RecyclerView can report -1 for a row no longer laid out, or a position past the end
        // after an update; then element is null, the instanceof test fails and false is sent.
        // Example: a press at position 0 on a non-essential promotion sends true.
        final ElementBase element = pressedPosition >= 0 && pressedPosition < getItemCount() ? getItem(pressedPosition) : null;
        listener.userHasClickedOnDescriptionButton(element instanceof InAppPromotionElement && !((InAppPromotionElement) element).isEssential());
    }

    /**
     * A universe: its label, the button to change the favourite edition, and its editions side by side.
     */
    private class UniverseViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView titleTextView;
        private final View modifyButton;
        /**
         * One nested adapter per row, created with the holder and reused when the row is rebound
         * to another universe.
         */
        private final EditionAdapter editionAdapter = new EditionAdapter();

        UniverseViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.universe_title_textview);
            modifyButton = itemView.findViewById(R.id.modify_button);
            // The button carries no universe; the listener is only told that it was pressed.
            modifyButton.setOnClickListener(v -> listener.userHasClickedOnModifyButton());
            final RecyclerView recyclerView = itemView.findViewById(R.id.universe_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(editionAdapter);
        }

        void bind(UniverseElement universe) {
            titleTextView.setText(universe.getLabel());
            // GONE removes the button from the layout, so the title takes the space.
            modifyButton.setVisibility(universe.isFavoriteModifiable() ? View.VISIBLE : View.GONE);
            // submitList diffs the new editions against those of the previous bind, matching cells
            // by key and date.
            editionAdapter.submitList(universe.getEditions());
        }
    }

    private class EditionAdapter extends ListAdapter<EditionElement, EditionViewHolder> {

        EditionAdapter() {
            super(new DiffUtil.ItemCallback<EditionElement>() {
                @Override
                public boolean areItemsTheSame(@NonNull EditionElement oldItem, @NonNull EditionElement newItem) {
                    // Both key and publication date must match, so two dates of the same edition
                    // are separate cells.
                    return oldItem.editionKey.equals(newItem.editionKey) && oldItem.publicationDate.equals(newItem.publicationDate);
                }

                @Override
                public boolean areContentsTheSame(@NonNull EditionElement oldItem, @NonNull EditionElement newItem) {
                    return oldItem.equals(newItem);
                }
            });
        }

        @NonNull
        @Override
        public EditionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Nested cells use the default edition layout and share the catalogue listener.
            return EditionViewHolder.newInstance(parent, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull EditionViewHolder holder, int position) {
            holder.bind(getItem(position));
        }
    }

    /**
     * Clicks of the catalogue, handled by the catalogue screen.
     */
    public interface CatalogRecyclerViewAdapterListener extends EditionViewHolder.EditionViewHolderListener {

        void userHasClickedOnChangeOffer();

        void userHasClickedOnConnectionButton();

        /**
         * Receives true only when the pressed row was a promotion that is not essential.
         */
        void userHasClickedOnDescriptionButton(boolean isFreemiumSubscription);

        void userHasClickedOnModifyButton();

        void userHasClickedOnSubscribeButton();
    }
}
