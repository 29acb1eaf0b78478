/*
 * Lists survey answers in a RecyclerView, with each row bound from an OptionItem. The owner calls
 * setOptions with the answers, whether to show results, and the zoom level, and every row is
 * redrawn. In vote mode a row is a bordered button that reports its OptionItem to the Listener. In
 * results mode a row shows the percentage and a progress bar and ignores taps.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a survey: buttons to vote with, or the results with their share of the votes.
 */
class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {

    interface Listener {
        void userHasClickedOnOption(OptionItem option);
    }

    private final Listener listener;
    /**
     * Starts empty, so the adapter shows no rows before setOptions is first called.
     */
    private List<OptionItem> options = new ArrayList<>();
    private boolean showResults = false;
    private float zoomLevel = 1f;

    OptionsAdapter(Listener listener) {
        this.listener = listener;
    }

    void setOptions(List<OptionItem> options, boolean showResults, float zoomLevel) {
        // The list is stored by reference; later changes the caller makes to it show only after
        // another notify.
        this.options = options;
        this.showResults = showResults;
        this.zoomLevel = zoomLevel;
        // A full refresh is needed because the mode and the zoom level affect every row.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.survey_option_layout));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        holder.bind(options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView labelTextView;
        private final TextView percentageTextView;
        private final ProgressBar progressBar;

        OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTextView = itemView.findViewById(R.id.option_label);
            percentageTextView = itemView.findViewById(R.id.option_percentage);
            progressBar = itemView.findViewById(R.id.option_progress);
        }

        void bind(OptionItem item) {
            labelTextView.setText(item.option.getLabel());
            labelTextView.setTextSizeWithZoom(zoomLevel);
            // The text and the bar are filled in both modes; only their visibility follows
            // showResults.
            percentageTextView.setText(itemView.getContext().getString(R.string.survey_label_percentage, item.percentage));
            percentageTextView.setVisibility(showResults ? View.VISIBLE : View.GONE);
            progressBar.setProgress(item.percentage);
            progressBar.setVisibility(showResults ? View.VISIBLE : View.GONE);
            if (showResults) {
                // Rows are recycled across modes, so the listener, clickability and border set in
                // vote mode must be removed here.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
                itemView.setBackground(null);
            } else {
                itemView.setBackgroundResource(R.drawable.sh_border_main_color_medium_w1r2);
                // The lambda captures this row's item and is replaced on the next bind.
                // setOnClickListener also makes the view clickable again, undoing
                // setClickable(false) from results mode.
                itemView.setOnClickListener(v -> listener.userHasClickedOnOption(item));
            }
        }
    }
}
