/*
 * Built with a listener, it receives pages of City through the paging library and diffs them with
 * DIFF_CALLBACK. Each holder binds one name and, on a tap, hands its current position to the
 * listener, so the city is found by that index in the list shown.
 */
package com.e_i.presse.view.onboarding.frontpages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.view.common.CustomTextView;

/**
 * The cities found by the search bar, one name a row; a tap reports the row's position.
 */
public class FrontPageCitySearchAdapter extends PagedListAdapter<City, FrontPageCitySearchAdapter.CityViewHolder> {

    /**
     * Two cities are the same row when name, latitude and longitude all match exactly; since a row
     * shows only the name, the same identity also means the same content.
     */
    private static final DiffUtil.ItemCallback<City> DIFF_CALLBACK = new DiffUtil.ItemCallback<City>() {
        @Override
        public boolean areItemsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            return oldItem.name.equals(newItem.name) && oldItem.latitude == newItem.latitude && oldItem.longitude == newItem.longitude;
        }

        @Override
        public boolean areContentsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            return areItemsTheSame(oldItem, newItem);
        }
    };

    private final FrontPageCitySearchAdapterListener listener;

    public FrontPageCitySearchAdapter(FrontPageCitySearchAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.front_page_city_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        City city = getItem(position);
        // A row of a page not loaded yet stays blank until the page arrives.
        holder.nameTextView.setText(city != null ? city.name : "");
    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView nameTextView;

        CityViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.city_name);
            itemView.setOnClickListener(view -> {
                // Read at tap time; a row being removed or not bound gives NO_POSITION and the tap
                // is dropped, as it is when no listener was given.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.userHasClickedOnElement(position);
                }
            });
        }
    }
}
