/*
 * Adapter for the survey detail list. It maps each item to a view type, builds the matching view
 * holder and passes vote clicks up to its listener. Survey items get their own type, and types 0
 * and 6 get header and metadata holders. Every other type gets a default holder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

import java.lang.ref.WeakReference;

/**
 * Passes itself as the listener to the survey header and survey view holders, so their callbacks
 * arrive here before they reach the outer listener.
 */
class SurveyAdapter extends NativeAdapter implements NativeHeaderViewHolder.Listener, SurveyViewHolder.Listener {

    public interface Listener extends NativeAdapter.Listener {
        void userHasClickedOnVoteForSurvey(SurveyOption option, int numberVote);
    }

    private static final int SURVEY_TYPE = 10;
    /**
     * Held weakly, so the adapter alone does not keep the listener from being garbage collected;
     * it reads null once that listener is gone.
     */
    private WeakReference<Listener> listenerWeakReference;

    public SurveyAdapter(SurveyAdapter.Listener listener, GamAdLoader adLoaderHelper, Provider provider) {
        super(listener, adLoaderHelper, provider);
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the survey-specific header holder instead of a generic one, and 10 gets
        // the survey body holder.
        switch (viewType) {
            case 0:
                return SurveyHeaderViewHolder.newInstance(parent, this);
            case SURVEY_TYPE:
                return SurveyViewHolder.newInstance(parent, this);
        }
        // Any other type falls through to here: 6 builds a metadata holder, and everything else,
        // including -1, builds a default holder.
        switch (viewType) {
            case 6:
                return NativeMetadataViewHolder.newInstance(parent);
            default:
                return NativeDefaultViewHolder.newInstance(parent);
        }
    }


    @Override
    public int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem item, int position) {
        // Items that are not survey items get -1.
        if (item instanceof SurveyDetailFragmentViewModel.SurveyItem) return SURVEY_TYPE;
        return -1;
    }

    @Override
    public void userHasClickedOnVoteForSurvey(SurveyOption option, int numberVote) {
        // The click is dropped silently when the listener has already been collected.
        if (listenerWeakReference.get()!= null) listenerWeakReference.get().userHasClickedOnVoteForSurvey(option, numberVote);
    }


}
