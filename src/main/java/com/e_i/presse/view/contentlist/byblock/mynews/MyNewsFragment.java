/*
 * Shows the user's My News blocks, or an explanation view in place of the list when the view model
 * says on-boarding should be displayed. The explanation view is looked up in onCreateView and
 * released in onDestroyView. The observer set in onActivityCreated switches between it and the
 * recycler view. After every loading update from the base class, the loading and no-data views are
 * hidden again while the explanation is up, so they never show over it.
 */
package com.e_i.presse.view.contentlist.byblock.mynews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.ListByBlockAdapterBase;
import com.e_i.presse.view.ListByBlockFragmentBase;
import com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedListAdapter;

/**
 * My News: the blocks of the sections the user starred, or an explanation while there are none.
 */
public class MyNewsFragment extends ListByBlockFragmentBase<MyNewsFragmentViewModel> implements ThemedListAdapter.Listener {
    private View explanationView;
    /**
     * Last value seen from shouldDisplayOnBoarding; false until the first value arrives, so a
     * loading update before that leaves the state views alone.
     */
    private boolean onBoardingDisplayed;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_my_news_layout;
    }

    @Override
    public MyNewsFragmentViewModel createViewModel() {
        return new ViewModelProvider(this, new MyNewsFragmentViewModel.Factory(BaseApplication.getApplication())).get(MyNewsFragmentViewModel.class);
    }

    @Override
    public ListByBlockAdapterBase<?> createAdapter(GamAdLoader gamAdLoader) {
        // The true argument sits where ThemedScreenFragment passes shouldSquareHeaderBeDisplayed.
        return new ThemedListAdapter(gamAdLoader, this, this, null, true);
    }

    @Override
    public void tagContentOpening(ContentLight content) {
        // Nothing is tagged while viewModel is not set.
        if (viewModel != null) viewModel.tagContentOpening(content);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // explanationView stays null when the base class returns no view.
            explanationView = view.findViewById(R.id.my_news_explanation);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel.shouldDisplayOnBoarding().observe(getViewLifecycleOwner(), displayOnBoarding -> {
            // A null value counts as true, so the explanation is shown unless the view model says
            // otherwise.
            onBoardingDisplayed = displayOnBoarding == null || displayOnBoarding;
            explanationView.setVisibility(onBoardingDisplayed ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(onBoardingDisplayed ? View.GONE : View.VISIBLE);
            // Called here and in handleLoading, since either the on-boarding value or a loading
            // state can arrive last.
            hideStateViewsDuringOnBoarding();
        });
    }

    @Override
    protected void handleLoading(@Nullable ResourceBase<?> resource) {
        super.handleLoading(resource);
        // The base class may just have shown the loading or no-data view; hiding it again keeps
        // the explanation alone on screen.
        hideStateViewsDuringOnBoarding();
    }

    /** The explanation replaces the loading and no-data views while the page is empty. */
    private void hideStateViewsDuringOnBoarding() {
        if (onBoardingDisplayed && getView() != null) {
            // getLoadingView and getNoDataView give view ids, looked up in the fragment's view; an
            // id that finds no view is skipped.
            for (int id : new int[]{getLoadingView(), getNoDataView()}) {
                View stateView = getView().findViewById(id);
                if (stateView != null) stateView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dropped before the base teardown so that the fragment holds no reference to a destroyed
        // view.
        explanationView = null;
        super.onDestroyView();
    }
}
