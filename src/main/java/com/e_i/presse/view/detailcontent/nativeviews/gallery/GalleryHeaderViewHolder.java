/*
 * Builds a header view holder on the shared native header layout and passes ic_gallery as its
 * mark. Binding and click handling are inherited unchanged from NativeHeaderViewHolder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

/**
 * Header of a gallery: its picture carries a gallery mark and opens the full-screen gallery.
 */
class GalleryHeaderViewHolder extends NativeHeaderViewHolder {

    private GalleryHeaderViewHolder(@NonNull View itemView, Listener listener) {
        super(itemView, listener, R.drawable.ic_gallery);
    }

    /**
     * Only entry point, because the constructor is private; the layout is inflated against parent.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new GalleryHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_layout), listener);
    }
}
