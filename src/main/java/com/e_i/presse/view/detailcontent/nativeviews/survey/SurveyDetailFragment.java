/*
 * Fragment showing a survey's detail. It creates the survey view model and adapter, and shows a
 * loading indicator or an error toast from the view model's loading state. Header image clicks
 * become a gallery request to its listener, and vote clicks become a vote sent through the view
 * model. The adapter receives the fragment as both listener and provider, so clicks from the list
 * come back to the methods at the end.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

import java.util.List;

public class SurveyDetailFragment extends NativeContentDetailFragment<SurveyDetailFragment.Listener, SurveyDetailFragmentViewModel> implements SurveyAdapter.Listener {

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnGallery(ContentBase content, List<Image> images);
    }

    @Override
    public SurveyDetailFragmentViewModel createViewModel() {
        // The factory carries the current content, content list and user path. ViewModelProvider
        // scoped to this fragment returns the same instance across configuration changes and only
        // uses the factory when none exists yet.
        SurveyDetailFragmentViewModel.Factory factory = new SurveyDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getUserPath());
        return new ViewModelProvider(this, factory).get(SurveyDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter(GamAdLoader adLoader, AdPartnerHelper.Loader adPartnerLoader) {
        // The partner ad loader argument is not passed on; only the ad loader reaches the adapter.
        return new SurveyAdapter(this, adLoader, this);
    }

    @Override
    public AdPartnerHelper.Loader instantiatePartnerAdLoader() {
        // No partner ad loader is created for this screen, matching the view model, which never
        // requires partner ads.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing on the view lifecycle removes the observer automatically when the view is
        // destroyed.
        if (getViewLifecycleOwner() != null)
            viewModel.getInitialLoadingState().observe(getViewLifecycleOwner(), new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resourceBase) {
                    if (resourceBase != null && loadingView != null) {
                        // A final state hides the loading view, showing a toast first if it
                        // failed; any non-final state shows the loading view.
                        if (resourceBase.isFinal()) {
                            if (!resourceBase.isSuccess())
                                Toast.makeText(getContext(), getResources().getString(R.string.common_error_unknow), Toast.LENGTH_SHORT).show();
                            loadingView.setVisibility(View.GONE);
                        } else loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        if (listener != null) {
            // Passes the content together with all of its images, so the gallery gets the full
            // image set.
            ContentBase content = viewModel.getContent();
            listener.userHasClickedOnGallery(content, content.getImages());
        }
    }


    @Override
    public void userHasClickedOnVoteForSurvey(SurveyOption option, int numberVote) {
        // Ignored when no view model exists yet; otherwise the vote's outcome comes back through
        // the view model's live data.
        if (viewModel != null) viewModel.voteForSurvey(option, numberVote);
    }


}
