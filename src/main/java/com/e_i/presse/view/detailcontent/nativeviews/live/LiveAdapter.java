/*
 * Maps live-content items to their own view types and view holders for the shared native detail
 * list. getSpecificViewType tags place-and-time, score and instant items with codes 10 to 12.
 * getSpecificViewHolder turns those codes, plus 0 (header) and 6 (metadata), into the matching
 * holders.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;

class LiveAdapter extends NativeAdapter {

    /**
     * These three codes must stay distinct from 0 and 6, which getSpecificViewHolder also switches
     * on; a clash would bind items to the wrong holder.
     */
    private final static int SCORE_TYPE = 10;
    private final static int INSTANT_TYPE = 11;
    private final static int PLACE_TIME_TYPE = 12;


    public LiveAdapter(final Listener listener, final GamAdLoader adLoaderHelper,
        final Provider provider) {
        super(listener,  adLoaderHelper, provider);
    }

    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case SCORE_TYPE:
                return LiveScoreViewHolder.newInstance(parent);
            case INSTANT_TYPE:
                return InstantViewHolder.newInstance(parent);
            case PLACE_TIME_TYPE:
                return LivePlaceAndTimeViewHolder.newInstance(parent);
            case 0: // header
                // The header holder is the only one given the adapter itself.
                return LiveHeaderViewHolder.newInstance(parent, this);
            case 6: // metadata
                return LiveMetadataViewHolder.newInstance(parent);
            // Every unmatched code falls back to the default holder, including -1 from
            // getSpecificViewType.
            default:
                return NativeDefaultViewHolder.newInstance(parent);
        }
    }

    @Override
    public int getSpecificViewType(final NativeContentDetailFragmentViewModel.NativeItem nativeItem, final int position) {
        if (nativeItem instanceof LiveDetailFragmentViewModel.PlaceAndTimeItem) {
            return PLACE_TIME_TYPE;
        } else if (nativeItem instanceof LiveDetailFragmentViewModel.ScoreItem) {
            return SCORE_TYPE;
        } else if (nativeItem instanceof LiveDetailFragmentViewModel.InstantItem) {
            return INSTANT_TYPE;
        }
        // Any item that is not one of the three live item classes gets -1.
        return -1;
    }
}
