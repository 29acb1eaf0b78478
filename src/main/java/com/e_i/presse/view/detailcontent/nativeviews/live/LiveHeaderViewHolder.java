/*
 * Builds a header view holder on the shared native header layout and passes ic_live as its mark,
 * leaving all binding to NativeHeaderViewHolder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

/**
 * Header of a live, marked as such.
 */
class LiveHeaderViewHolder extends NativeHeaderViewHolder {

    private LiveHeaderViewHolder(@NonNull View itemView, Listener listener) {
        super(itemView, listener, R.drawable.ic_live);
    }

    /**
     * Only factory, because the constructor is private; the layout is inflated against parent.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new LiveHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_layout), listener);
    }
}
