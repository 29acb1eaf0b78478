/*
 * Supplies the video-specific parts of the native detail list adapter. It adds no view type of its
 * own and maps each view type to a holder. The header holder gets this adapter as its listener.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

class VideoAdapter extends NativeAdapter implements NativeHeaderViewHolder.Listener {

    public VideoAdapter(@NonNull NativeAdapter.Listener listener,
                        @NonNull GamAdLoader gamAdLoader,
                        @NonNull NativeAdapter.Provider provider) {
        super(listener, gamAdLoader, provider);
    }

    @Override
    public int getSpecificViewType(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, int position) {
        // Returns -1 for every item and position, so video content adds no view type of its own
        // through this hook.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 gets the video header holder, which reports back to this adapter, and type 6 gets
        // the metadata holder. Every other type, including unknown ones, falls back to the default
        // holder, which inflates the ad layout.
        switch (viewType) {
            case 0:
                return VideoHeaderViewHolder.newInstance(parent, this);
            case 6:
                return NativeMetadataViewHolder.newInstance(parent);
            default:
                return NativeDefaultViewHolder.newInstance(parent);
        }

    }

}
