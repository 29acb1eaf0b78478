/*
 * Builds the row view holders for the gallery detail list on top of NativeAdapter. Type 0 becomes
 * the gallery header, type 6 the metadata row, and any other type a default holder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

public class GalleryAdapter extends NativeAdapter {

    /**
     * Unlike the audio adapter, this one passes a partner ad loader to the base class along with
     * the listener, the ad loader and the provider.
     */
    public GalleryAdapter(final Listener listener, final GamAdLoader adLoaderHelper, final AdPartnerHelper.Loader partnerAdLoader, final Provider provider) {
        super(listener, adLoaderHelper, partnerAdLoader, provider);
    }

    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(@NonNull final ViewGroup parent, final int type) {
        RecyclerView.ViewHolder holder;
        // Example: type 0 yields a GalleryHeaderViewHolder, type 6 a NativeMetadataViewHolder, and
        // type 2 falls through to NativeDefaultViewHolder.
        switch (type){
            case 0:
                // The header holder receives this adapter as its second argument, as the audio
                // header does.
                holder = GalleryHeaderViewHolder.newInstance(parent, this);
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
        // Pas de type spécifique
        return -1;
    }
}
