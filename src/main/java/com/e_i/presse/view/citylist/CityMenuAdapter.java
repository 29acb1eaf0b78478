/*
 * Shows a paged list of towns, one text row per town, and reports taps through
 * CityMenuAdapterListener. Rows are diffed by town name and keyword list, and a click listener is
 * set on each bind.
 */
package com.e_i.presse.view.citylist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.location.City;

import java.lang.ref.WeakReference;

/**
 * The towns, by name; a tap goes to the weakly held listener with the town's position.
 */
public class CityMenuAdapter extends PagedListAdapter<City, CityMenuAdapter.CityViewHolder> {
    private static final DiffUtil.ItemCallback<City> DIFF_CALLBACK = new DiffUtil.ItemCallback<City>() {
        @Override
        public boolean areItemsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            // Two towns are the same item when their names are equal; a changed keyword list alone
            // rebinds the row instead of treating it as a new item.
            return oldItem.name.equals(newItem.name);
        }

        @Override
        public boolean areContentsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            return oldItem.name.equals(newItem.name) && oldItem.keywordList.equals(newItem.keywordList);
        }
    };

    static class CityViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;

        CityViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.tv_name);
        }
    }

    private final WeakReference<CityMenuAdapterListener> listenerReference;

    public CityMenuAdapter(CityMenuAdapterListener listener) {
        super(DIFF_CALLBACK);
        // Held weakly, so the adapter does not keep the listener alive; once it is gone, taps do
        // nothing.
        listenerReference = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        City city = getItem(position);
        // A null item, such as a row of a page not loaded yet, shows an empty name.
        holder.nameTextView.setText(city != null ? city.name : "");
        holder.itemView.setOnClickListener(v -> {
            if (listenerReference.get() != null) {
                // The position is read at click time, so it follows moves made after the bind; a
                // row no longer in the adapter gives RecyclerView.NO_POSITION.
                listenerReference.get().userHasClickedOnElement(holder.getAdapterPosition());
            }
        });
    }
}
