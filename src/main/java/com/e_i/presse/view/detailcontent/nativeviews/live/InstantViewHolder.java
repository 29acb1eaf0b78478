/*
 * Fills a time-line row from LiveDetailFragmentViewModel.InstantItem. It formats the time, shows
 * or hides the type, renders the text from HTML, loads the team logo, and trims the connecting
 * line at both ends of the list. bind first runs NativeDefaultViewHolder's shared binding and then
 * fills the fields only when the item is an InstantItem. handleZoomLevelChange rescales the three
 * text views.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.webservice.ParserUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;

/**
 * One instant of a live on its time line: time, type, text (in bold when highlighted) and, in a
 * match, the logo of the team concerned. The line stops at the first and last instants.
 */
class InstantViewHolder extends NativeDefaultViewHolder {

    private final CustomTextView timeTextView;
    private final CustomTextView typeTextView;
    private final CustomTextView textTextView;
    private final ImageView teamLogoView;
    private final View topLineView;
    private final View bottomLineView;

    private InstantViewHolder(@NonNull View itemView) {
        super(itemView);
        timeTextView = itemView.findViewById(R.id.instant_time);
        typeTextView = itemView.findViewById(R.id.instant_type);
        textTextView = itemView.findViewById(R.id.instant_text);
        teamLogoView = itemView.findViewById(R.id.instant_team_logo);
        topLineView = itemView.findViewById(R.id.instant_top_line);
        bottomLineView = itemView.findViewById(R.id.instant_bottom_line);
    }

    /**
     * Created only through this factory, which inflates the live instant layout.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new InstantViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_instant_layout));
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        // For any other item type, the row keeps the field values from its last binding.
        if (item instanceof LiveDetailFragmentViewModel.InstantItem) {
            LiveDetailFragmentViewModel.InstantItem instantItem = (LiveDetailFragmentViewModel.InstantItem) item;
            // The time comes as a timestamp: its hour is shown (as it came when it does not parse).
            java.util.Date time = ParserUtils.INSTANCE.parseDateWithTime(instantItem.liveInstant.getTime());
            // A value that parses shows only its time, as DateToStringUtils formats it; otherwise
            // the raw string is shown as it is.
            timeTextView.setText(time != null ? DateToStringUtils.getTimeString(time) : instantItem.liveInstant.getTime());
            typeTextView.setText(instantItem.liveInstant.getType());
            // An empty type hides the type view, so no blank gap is left.
            typeTextView.setVisibility(StringUtils.isEmpty(instantItem.liveInstant.getType()) ? View.GONE : View.VISIBLE);
            // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
            textTextView.setText(Html.fromHtml(instantItem.liveInstant.getText(), Html.FROM_HTML_MODE_COMPACT));
            textTextView.setTypeface(null, instantItem.liveInstant.isHighLight() ? Typeface.BOLD : Typeface.NORMAL);
            if (instantItem.team != null && !StringUtils.isEmpty(instantItem.team.getLogo())) {
                ImageLoadingUtils.loadImageFromUrl(teamLogoView, instantItem.team.getLogo(), ImageView.ScaleType.FIT_CENTER);
                teamLogoView.setVisibility(View.VISIBLE);
            } else {
                // Rows are recycled, so without this reset the logo from an earlier instant would
                // stay visible.
                teamLogoView.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the line's space, so the row's layout does not
            // shift at the ends.
            topLineView.setVisibility(instantItem.isFirst ? View.INVISIBLE : View.VISIBLE);
            bottomLineView.setVisibility(instantItem.isLast ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        // Only the text views follow the zoom; the logo keeps its size.
        timeTextView.setTextSizeWithZoom(zoomLevel);
        typeTextView.setTextSizeWithZoom(zoomLevel);
        textTextView.setTextSizeWithZoom(zoomLevel);
    }
}
