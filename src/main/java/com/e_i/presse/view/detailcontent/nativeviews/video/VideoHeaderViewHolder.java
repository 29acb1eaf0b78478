/*
 * Builds the video's header row from the shared native header layout and gives the base header a
 * video drawable, which the base binding shows over the picture whenever the picture is shown.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

/**
 * Header of a video: its picture carries a play mark and opens the player.
 */
class VideoHeaderViewHolder extends NativeHeaderViewHolder {

    private VideoHeaderViewHolder(@NonNull View itemView, Listener listener) {
        // A non-zero drawable turns on hasMediaIcon in the base constructor, which sets this image
        // on the icon view once.
        super(itemView, listener, R.drawable.ic_video);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new VideoHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_layout), listener);
    }
}
