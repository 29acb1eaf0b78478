/*
 * Renders a content's stand-first from HTML into one text view. The view is hidden when the text
 * is empty or null, and its text size follows zoom changes.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

/**
 * The stand-first of a content, an HTML text.
 */
public class NativeStandFirstViewHolder extends NativeDefaultViewHolder {

    private final CustomTextView standFirstTextView;

    private NativeStandFirstViewHolder(@NonNull View itemView) {
        super(itemView);
        standFirstTextView = itemView.findViewById(R.id.stand_first_textview);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new NativeStandFirstViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_stand_first_layout));
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        // Items of any other type leave the view as the last bind set it.
        if (item instanceof NativeContentDetailFragmentViewModel.StandFirstItem) {
            String standFirst = ((NativeContentDetailFragmentViewModel.StandFirstItem) item).standFirst;
            // An empty stand-first only hides the view; the previous text is not cleared.
            if (!StringUtils.isEmpty(standFirst)) {
                // Html.fromHtml turns the markup into styled text, so tags are not shown as raw
                // characters.
                standFirstTextView.setText(Html.fromHtml(standFirst, Html.FROM_HTML_MODE_COMPACT));
                standFirstTextView.setVisibility(View.VISIBLE);
            } else {
                standFirstTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        standFirstTextView.setTextSizeWithZoom(zoomLevel);
    }
}
