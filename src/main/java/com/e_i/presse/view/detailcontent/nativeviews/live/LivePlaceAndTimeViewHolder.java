/*
 * Binds a place-and-time item to its row. The formatted date and the start-date view are shown
 * only when a start date exists, and the location and its companion view only when the location is
 * non-empty. Zoom changes resize all four text views.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.utils.DateToStringUtils;

class LivePlaceAndTimeViewHolder extends NativeDefaultViewHolder {


    /**
     * This view only has its visibility toggled and never receives text. The date text goes into
     * dateTextView.
     */
    private CustomTextView startDateTextView;
    private CustomTextView dateTextView;
    private CustomTextView locationTextView;
    private CustomTextView liveLocationTextView;

    private LivePlaceAndTimeViewHolder(@NonNull final View itemView) {
        super(itemView);
        dateTextView = itemView.findViewById(R.id.live_start_date_textview);
        startDateTextView = itemView.findViewById(R.id.start_date_textview);
        locationTextView = itemView.findViewById(R.id.location_textview);
        liveLocationTextView = itemView.findViewById(R.id.live_place_textview);
    }

    public static RecyclerView.ViewHolder newInstance(final ViewGroup parent) {
        return new LivePlaceAndTimeViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_place_time_layout));
    }

    @Override
    public void bind(final NativeContentDetailFragmentViewModel.NativeItem nativeItem, final float currentZoomLevel) {
        // The base binding runs first for every item. Other item types get only that binding.
        super.bind(nativeItem, currentZoomLevel);
        if (nativeItem instanceof LiveDetailFragmentViewModel.PlaceAndTimeItem) {
            final LiveDetailFragmentViewModel.PlaceAndTimeItem placeAndTimeTimeItem = (LiveDetailFragmentViewModel.PlaceAndTimeItem) nativeItem;

            // Each pair of views shares one condition, so both views of a pair are shown or hidden
            // together.
            startDateTextView.setVisibility((placeAndTimeTimeItem.startDate != null) ? View.VISIBLE : View.GONE);
            dateTextView.setVisibility((placeAndTimeTimeItem.startDate != null) ? View.VISIBLE : View.GONE);
            dateTextView.setText(DateToStringUtils.getDateWithMonthDayAndHour(placeAndTimeTimeItem.startDate));

            // StringUtils.isEmpty hides the location views for both null and empty locations.
            locationTextView.setVisibility(!StringUtils.isEmpty(placeAndTimeTimeItem.location) ? View.VISIBLE : View.GONE);
            liveLocationTextView.setVisibility(!StringUtils.isEmpty(placeAndTimeTimeItem.location) ? View.VISIBLE : View.GONE);
            liveLocationTextView.setText(placeAndTimeTimeItem.location);
        }
    }

    @Override
    public void handleZoomLevelChange(final float zoomLevel) {
        // Sizes follow the zoom level whether or not each view is currently visible.
        super.handleZoomLevelChange(zoomLevel);
        startDateTextView.setTextSizeWithZoom(zoomLevel);
        dateTextView.setTextSizeWithZoom(zoomLevel);
        liveLocationTextView.setTextSizeWithZoom(zoomLevel);
        locationTextView.setTextSizeWithZoom(zoomLevel);
    }
}
