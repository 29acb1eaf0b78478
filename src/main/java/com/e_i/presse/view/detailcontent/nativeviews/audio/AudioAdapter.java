/*
 * Builds the row view holders for the audio detail list on top of NativeAdapter. Type 0 becomes
 * the audio header, type 6 the metadata row, and any other type a default holder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.audio;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

class AudioAdapter extends NativeAdapter {

    /**
     * Uses the base constructor that takes no partner ad loader, so the base adapter receives only
     * the listener, the ad loader and the provider.
     */
    public AudioAdapter(final Listener listener, final GamAdLoader adLoaderHelper, final NativeAdapter.Provider provider) {
        super(listener, adLoaderHelper, provider);
    }

    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(@NonNull final ViewGroup parent, final int type) {
        RecyclerView.ViewHolder holder;
        // Example: type 0 yields an AudioHeaderViewHolder, type 6 a NativeMetadataViewHolder, and
        // type 3 falls through to NativeDefaultViewHolder.
        switch (type) {
            case 0:
                holder = AudioHeaderViewHolder.newInstance(parent, this);
                break;

            case 6:
                holder = NativeMetadataViewHolder.newInstance(parent);
                break;

            default:
                holder = NativeDefaultViewHolder.newInstance(parent);
        }
        return holder;
    }

    @Override
    public int getSpecificViewType(final NativeContentDetailFragmentViewModel.NativeItem item, final int adPosition) {
        // Returns -1 for every item and ad position; neither argument is read.
        return -1;
    }
}
