/*
 * Binds a content's metadata row: author, formatted publication date, view count, comment count,
 * read-later icon and subscribe mark. Each view is shown or hidden from the item's own fields.
 * bind fills every view from a MetadataItem and calls getDateText for the date; subclasses can
 * override that method, since it and the constructor are protected. handleZoomLevelChange resizes
 * the four texts, and the icons keep their size.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.utils.DateToStringUtils;

/**
 * Author, date, views and comment count of a content, with the read-later mark when the content is
 * in the reader's list and the subscriber mark when the reader may subscribe.
 */
public class NativeMetadataViewHolder extends NativeDefaultViewHolder {

    private final CustomTextView authorTextView;
    private final CustomTextView dateTextView;
    private final CustomTextView viewsTextView;
    private final CustomTextView commentsTextView;
    private final ImageView readLaterView;
    private final View subscribeView;

    protected NativeMetadataViewHolder(@NonNull View itemView) {
        super(itemView);
        authorTextView = itemView.findViewById(R.id.metadata_author);
        dateTextView = itemView.findViewById(R.id.metadata_date);
        viewsTextView = itemView.findViewById(R.id.metadata_views);
        commentsTextView = itemView.findViewById(R.id.metadata_comments);
        readLaterView = itemView.findViewById(R.id.metadata_read_later);
        subscribeView = itemView.findViewById(R.id.metadata_subscribe);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new NativeMetadataViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_metadata_layout));
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        if (item instanceof NativeContentDetailFragmentViewModel.MetadataItem) {
            NativeContentDetailFragmentViewModel.MetadataItem metadataItem = (NativeContentDetailFragmentViewModel.MetadataItem) item;
            authorTextView.setText(metadataItem.author);
            authorTextView.setVisibility(StringUtils.isEmpty(metadataItem.author) ? View.GONE : View.VISIBLE);
            // The date text is computed before the null check on the next line, so getDateText and
            // any override receive the item even when its date is null.
            dateTextView.setText(getDateText(metadataItem));
            dateTextView.setVisibility(metadataItem.publicationDate != null ? View.VISIBLE : View.GONE);
            // Example: 1200 views are passed into the format as the string "1200", without
            // grouping. Zero or fewer views hide the label.
            viewsTextView.setText(itemView.getContext().getString(R.string.content_label_number_of_views, String.valueOf(metadataItem.numberOfViews)));
            viewsTextView.setVisibility(metadataItem.numberOfViews > 0 ? View.VISIBLE : View.GONE);
            commentsTextView.setText(itemView.getContext().getResources().getQuantityString(R.plurals.detail_label_number_of_comments, metadataItem.numberOfComments, metadataItem.numberOfComments));
            // The count shows when comments are allowed, even at zero, or when some exist although
            // comments are not allowed. Example: allowed with 0 shows the plural string for 0,
            // while not allowed with 0 hides it.
            commentsTextView.setVisibility(metadataItem.areCommentsAllowed || metadataItem.numberOfComments > 0 ? View.VISIBLE : View.GONE);
            // The icon only reflects the state; this holder sets no click handler on it.
            readLaterView.setImageResource(metadataItem.readLaterSelected ? R.drawable.ic_read_later_on : R.drawable.ic_read_later_off);
            subscribeView.setVisibility(metadataItem.showSubscribeButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The default delegates to DateToStringUtils.getDateWithMonthDayAndHour. Because it is
     * protected, subclasses can override it to format the date another way.
     */
    protected String getDateText(NativeContentDetailFragmentViewModel.MetadataItem item) {
        return DateToStringUtils.getDateWithMonthDayAndHour(item.publicationDate);
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        authorTextView.setTextSizeWithZoom(zoomLevel);
        dateTextView.setTextSizeWithZoom(zoomLevel);
        viewsTextView.setTextSizeWithZoom(zoomLevel);
        commentsTextView.setTextSizeWithZoom(zoomLevel);
    }
}
