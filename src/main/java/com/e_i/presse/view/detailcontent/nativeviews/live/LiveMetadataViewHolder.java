/*
 * Reuses NativeMetadataViewHolder on the shared metadata layout and overrides only the date text.
 * That text is the item's publicationDate, formatted with month, day and hour, inserted as the
 * argument of the live_label_updated string.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;
import com.e_i.presse.view.utils.DateToStringUtils;

/**
 * Metadata of a live: its date is that of its last update.
 */
class LiveMetadataViewHolder extends NativeMetadataViewHolder {

    private LiveMetadataViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new LiveMetadataViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_metadata_layout));
    }

    @Override
    protected String getDateText(NativeContentDetailFragmentViewModel.MetadataItem item) {
        // The formatted date is the only argument passed to the format string.
        return itemView.getContext().getString(R.string.live_label_updated, DateToStringUtils.getDateWithMonthDayAndHour(item.publicationDate));
    }
}
