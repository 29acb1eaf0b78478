/*
 * Homes arrive through submitList and are bound as titled cells. The adapter keeps the selection
 * as a position. Taps and setSelectedItem go through the same path, which rebinds the old and new
 * cells and then notifies the listener.
 */
package com.e_i.presse.view.onboarding.frontpages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.view.common.CustomTextView;

import java.util.Objects;

/**
 * Grid of the front pages. One of them at most is selected (-1 for none); each change of the
 * selection, by a tap or by setSelectedItem, is reported to the listener.
 */
public class FrontPageSelectionAdapter extends ListAdapter<HomeLayout, FrontPageSelectionAdapter.FrontPageViewHolder> {

    /**
     * Rows match when the HomeLayout objects are equal, and rebind when the title changes, since
     * the title is what a cell shows.
     */
    private static final DiffUtil.ItemCallback<HomeLayout> DIFF_CALLBACK = new DiffUtil.ItemCallback<HomeLayout>() {
        @Override
        public boolean areItemsTheSame(@NonNull HomeLayout oldItem, @NonNull HomeLayout newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull HomeLayout oldItem, @NonNull HomeLayout newItem) {
            return Objects.equals(oldItem.getTitle(), newItem.getTitle());
        }
    };

    private final FrontPageSelectionAdapterListener listener;
    private int selectedItemPosition = -1;

    public FrontPageSelectionAdapter(FrontPageSelectionAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * For example, with row 2 selected, setSelectedItem(5) rebinds rows 2 and 5 and reports true;
     * setSelectedItem(-1) rebinds only row 2 and reports false.
     */
    public void setSelectedItem(int position) {
        int previousPosition = selectedItemPosition;
        selectedItemPosition = position;
        // Rows not yet in the list are bound with the selection when they arrive.
        if (previousPosition >= 0 && previousPosition < getItemCount()) {
            notifyItemChanged(previousPosition);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
        // The listener hears every call, even one that reselects the current row.
        if (listener != null) {
            listener.userHasClickedOnPosition(position >= 0);
        }
    }

    @NonNull
    @Override
    public FrontPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrontPageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.front_page_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FrontPageViewHolder holder, int position) {
        // The highlight follows the index, not the home: after a new list is submitted, whichever
        // home is at the stored position shows as selected.
        holder.bind(getItem(position), position == selectedItemPosition);
    }

    class FrontPageViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView titleTextView;

        FrontPageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.front_page_title);
            itemView.setOnClickListener(view -> {
                int position = getBindingAdapterPosition();
                // NO_POSITION, for a row being removed or not yet laid out, leaves the selection
                // unchanged.
                if (position != RecyclerView.NO_POSITION) {
                    setSelectedItem(position);
                }
            });
        }

        void bind(HomeLayout homeLayout, boolean isSelected) {
            // A home without a title shows its key.
            titleTextView.setText(homeLayout.getTitle() != null ? homeLayout.getTitle() : homeLayout.getKey());
            // The selected flag, background and text colour are all set on every bind, so a
            // recycled cell drops the previous row's look.
            titleTextView.setSelected(isSelected);
            titleTextView.setBackgroundResource(isSelected ? R.drawable.sh_background_main_color_medium_r2 : R.drawable.sh_border_main_color_medium_w1r2);
            titleTextView.setTextColor(ContextCompat.getColor(titleTextView.getContext(), isSelected ? R.color.invariant_white : R.color.text));
        }
    }
}
