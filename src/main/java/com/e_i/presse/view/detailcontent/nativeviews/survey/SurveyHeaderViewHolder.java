/*
 * Builds the survey's header row from the shared native header layout, so layout, binding and zoom
 * handling all come from the base header.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

/**
 * Header of a survey: its picture opens the full-screen gallery.
 */
class SurveyHeaderViewHolder extends NativeHeaderViewHolder {

    private SurveyHeaderViewHolder(@NonNull View itemView, Listener listener) {
        // Zero leaves hasMediaIcon false in the base constructor, so no drawable is set and the
        // icon view is hidden on every bind.
        super(itemView, listener, 0);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new SurveyHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_layout), listener);
    }
}
