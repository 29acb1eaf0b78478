/*
 * Lets the user pick one front page from a two-column grid, either by tapping it, by searching a
 * city, or from the device position, where the nearest front page within 50 km is chosen.
 * onCreateView binds the views and both adapters, and onActivityCreated then builds the view model
 * and observes cities, homes, the selected home and the location helper, so that order is
 * required. Typing in the search bar queries cities; picking a city or getting a position fix goes
 * through selectNearestFrontPage, which only moves the adapter's selection. The finish button
 * stores that selection in the view model and tells the listener. The shouldSearchBeMade flag and
 * pendingLocation are shared across the callbacks.
 */
package com.e_i.presse.view.onboarding.frontpages;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.core.extensions.StringExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.location.LocationHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.ItemDecoration;
import com.ei.EIApplication;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click, focus and text listener and also receives both adapters'
 * callbacks, so each handler must cope with being called after onDestroyView has nulled the views.
 */
public class FrontPageSelectionFragment extends FragmentBase<FrontPageSelectionFragment.Listener> implements View.OnClickListener, FrontPageSelectionAdapterListener, FrontPageCitySearchAdapterListener, TextWatcher, View.OnFocusChangeListener {

    private FrontPageSelectionAdapter frontPageSelectionAdapter;
    private FrontPageCitySearchAdapter frontPageCitySearchAdapter;
    private View selectionView;
    private ImageView backButton;
    private Button editTextButton;
    private CustomTextView finishButton;
    private EditText searchBar;
    private CustomTextView loadingTextView;
    private RecyclerView searchRecyclerView;
    private ProgressBar locationLoading;

    private FrontPageSelectionViewModel viewModel;
    private TextView helpTextView;

    protected CustomTextView ignoreStepText;

    /**
     * Read once in onActivityCreated for the analytics tag and then nulled, so it must be set
     * before that call.
     */
    public HashMap<String, String> trackingProperties;

    /**
     * Copied into the view model factory in onActivityCreated. When true, the skip text is hidden,
     * the back button is shown and no position is requested on open; when false, an early position
     * fix is kept for later.
     */
    public boolean isInSettingsMode = true;
    /**
     * Starts false and becomes true when the search bar gains focus or is cleared; nothing in this
     * class sets it back to false. Until then, text set in code does not start a city search.
     */
    private boolean shouldSearchBeMade = false;
    /**
     * Position fix that arrived before the homes list; the homes observer applies it once and
     * clears it.
     */
    private Location pendingLocation;

    /**
     * Besides finish, the back button calls userHasClickedOnBackButton, which comes from the base
     * listener.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnFinish();
    }
    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_front_page_selection;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, and its settings-mode value drives the three
        // visibilities below.
        FrontPageSelectionViewModel.Factory factory = new FrontPageSelectionViewModel.Factory(BaseApplication.getApplication(), isInSettingsMode);
        viewModel = new ViewModelProvider(this, factory).get(FrontPageSelectionViewModel.class);
        ignoreStepText.setVisibility( viewModel.isInSettingsMode() ? View.GONE : View.VISIBLE);
        backButton.setVisibility(viewModel.isInSettingsMode() ? View.VISIBLE : View.GONE);
        helpTextView.setVisibility(viewModel.isInSettingsMode() ? View.INVISIBLE : View.VISIBLE);
        // All observers are bound to the view's lifecycle, so they stop when the view is destroyed
        // and are added again with a new view.
        if(getViewLifecycleOwner() != null) {
            viewModel.getCities().observe(getViewLifecycleOwner(), new Observer<PagedList<City>>() {
                @Override
                public void onChanged(@Nullable PagedList<City> cities) {
                    // Results are always handed to the adapter, but the list is shown only while
                    // the search bar has focus, so results arriving after focus is lost do not
                    // reopen it. An empty result hides the list while the user is typing.
                    if(getView() != null) {
                        if(cities != null && !cities.isEmpty()){
                            frontPageCitySearchAdapter.submitList(cities);
                            if(searchBar.isFocused()) {
                                loadingTextView.setVisibility(View.GONE);
                                searchRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            if(searchBar.isFocused()) {
                                searchRecyclerView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });

            viewModel.getHomes().observe(getViewLifecycleOwner(), new Observer<List<HomeLayout>>() {
                @Override
                public void onChanged(@Nullable List<HomeLayout> homes) {
                    // If there is no default home, skip has nothing to apply, so it is hidden. The
                    // stored selection is mapped back to its index; indexOf gives -1 when the home
                    // is not in the new list.
                    if(homes != null && getView() != null) {
                        frontPageSelectionAdapter.submitList(homes);
                        if(viewModel.getDefaultHome() == null){
                            ignoreStepText.setVisibility(View.GONE);
                        }
                        HomeLayout selectedHomeLayout = viewModel.getSelectedHome().getValue();
                        if(selectedHomeLayout != null){
                            frontPageSelectionAdapter.setSelectedItem(homes.indexOf(selectedHomeLayout) );
                        }
                        if(pendingLocation != null){
                            // The field is cleared before setLocation runs, so the fix is applied
                            // exactly once.
                            Location location = pendingLocation;
                            pendingLocation = null;
                            setLocation(location);
                        }
                    }
                }
            });

            viewModel.getSelectedHome().observe(getViewLifecycleOwner(), homeLayout -> {
                // Needs the homes list to turn the selected home into a grid position; before the
                // homes arrive, the homes observer restores the selection instead.
                if(homeLayout != null && viewModel.getHomes().getValue() != null)
                {
                    frontPageSelectionAdapter.setSelectedItem(viewModel.getHomes().getValue().indexOf(homeLayout) );
                }
            });

            BaseApplication.getApplication().getLocationHelper().getLocationLiveData().observe(getViewLifecycleOwner(), location -> {
                // In onboarding, a position fix that arrives before the homes are loaded is kept
                // and applied when they arrive, because there is no front page to pick from yet.
                // In settings mode, the fix kept from an earlier screen is not applied.
                if( location != null && getView() != null && viewModel.getHomesValue() != null){
                    setLocation(location);
                } else if (location != null && getView() != null && !isInSettingsMode) {
                    pendingLocation = location;
                }
            });

            BaseApplication.getApplication().getLocationHelper().getStateLiveData().observe(getViewLifecycleOwner(), (event) -> {

                if(event == null || getView() == null){
                    return;
                }
                // A state is acted on only when getContentIfNotHandled returns one, so a state
                // that was already handled does nothing here.
                LocationHelper.State state = event.getContentIfNotHandled();
                if(state != null){
                    switch (state){
                        // The search button stays visible so the user can still search by hand;
                        // the snackbar's OK asks for permission again.
                        case PERMISSION_RATIONALE:
                            if(getView() != null){
                                editTextButton.setVisibility(View.VISIBLE);
                                Snackbar.make(getView(), getString(R.string.onboardingune_message_localisation_incentive), Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.common_action_ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                BaseApplication.getApplication().getLocationHelper().requestPermissions(getActivity());
                                            }
                                        }).show();
                            }
                            break;
                        // OK opens the system location settings instead of asking for permission.
                        case LOCATION_DEACTIVATED:
                            editTextButton.setVisibility(View.VISIBLE);
                            if(getView() != null){
                                Snackbar.make(getView(), getString(R.string.onboardingune_message_localisation_disabled), Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.common_action_ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                BaseApplication.getApplication().getLocationHelper().launchIntentForLocationSettings(getActivity());
                                            }
                                        }).show();
                            }
                            break;
                        // Hides the search button and shows the spinner; setLocation hides the
                        // spinner when the fix arrives.
                        case RUNNING:
                            editTextButton.setVisibility(View.INVISIBLE);
                            locationLoading.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // Only onboarding asks for a position as soon as the screen opens; in settings, the
            // user asks through the pin button.
            if(!isInSettingsMode) {
                BaseApplication.getApplication().getLocationHelper().requestLastKnownPosition(getActivity());
            }
        }

        // After this, a later call to onActivityCreated passes null unless the properties are set
        // again.
        AnalyticsHelper.INSTANCE.tagFrontPageLayoutSettingsScreen(this.trackingProperties);
        trackingProperties = null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Nothing is bound when the base class returns no view, so the fields stay null.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            // Both adapters report taps back to this fragment through userHasClickedOnPosition and
            // userHasClickedOnElement.
            frontPageSelectionAdapter = new FrontPageSelectionAdapter(this);
            frontPageCitySearchAdapter = new FrontPageCitySearchAdapter(this);

            searchRecyclerView = rootView.findViewById(R.id.search_list);
            RecyclerView frontPageList = rootView.findViewById(R.id.front_page_list);
            loadingTextView = rootView.findViewById(R.id.loading_textview);
            ignoreStepText = rootView.findViewById(R.id.ignore_step_text);
            finishButton = rootView.findViewById(R.id.front_page_finish_button);
            editTextButton = rootView.findViewById(R.id.edit_text_button);
            searchBar = rootView.findViewById(R.id.search_input_edittext);
            locationLoading = rootView.findViewById(R.id.on_boarding_progress_bar);
            backButton = rootView.findViewById(R.id.back_button);
            backButton.setOnClickListener(this);


            searchRecyclerView.setAdapter(frontPageCitySearchAdapter);
            searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));



            frontPageList.addItemDecoration(new ItemDecoration(getResources().getDimensionPixelOffset(R.dimen.normal_margin_100)));
            frontPageList.setNestedScrollingEnabled(false);
            frontPageList.setAdapter(frontPageSelectionAdapter);
            // Two columns; nested scrolling is off so the grid scrolls with its parent.
            frontPageList.setLayoutManager(new GridLayoutManager(getContext(), 2));

            editTextButton.setOnClickListener(this);
            finishButton.setOnClickListener(this);
            ignoreStepText.setOnClickListener(this);
            // Enabled only when the grid adapter reports a usable selection through
            // userHasClickedOnPosition.
            finishButton.setEnabled(false);

            searchBar.setOnFocusChangeListener(this);
            searchBar.addTextChangedListener(this);
            selectionView = rootView.findViewById(R.id.front_page_selection_view);
            // A tap on this view takes the break path in onClick, which clears the search focus
            // and so hides the city list and the keyboard.
            selectionView.setOnClickListener(this);
            helpTextView = rootView.findViewById(R.id.front_page_modif_text);

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed and view references dropped because the fragment can outlive its
        // view; the view model and the listener are kept.
        backButton.setOnClickListener(null);
        editTextButton.setOnClickListener(null);
        finishButton.setOnClickListener(null);
        ignoreStepText.setOnClickListener(null);
        selectionView.setOnClickListener(null);
        searchBar.setOnFocusChangeListener(null);
        searchBar.removeTextChangedListener(this);

        selectionView = null;
        frontPageSelectionAdapter = null;
        frontPageCitySearchAdapter = null;
        backButton = null;
        searchBar = null;
        ignoreStepText = null;
        editTextButton = null;
        searchRecyclerView = null;
        finishButton = null;
        locationLoading = null;
        helpTextView = null;
        loadingTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        // Cases that break fall through to clearing the search focus; cases that return leave
        // focus as it is.
        if(view != null){
            switch (view.getId()){

                case R.id.back_button:
                    if(listener != null) {
                        listener.userHasClickedOnBackButton();
                    }
                    break;
                case R.id.front_page_selection_view:
                    break;
                // Applies the view model's default home and finishes; if there is no default home,
                // the click does nothing.
                case R.id.ignore_step_text:

                    if(viewModel != null) {
                        HomeLayout defaultHome = viewModel.getDefaultHome();
                        if (defaultHome != null) {
                                viewModel.setSelectedHomeLiveData(defaultHome);
                            if (listener != null) {
                                listener.userHasClickedOnFinish();
                            }
                        }
                    }
                        return;

                // The button has two roles: with text in the bar it clears it (cross icon back to
                // pin), and with an empty bar it asks for the current position (the button is
                // hidden while that runs).
                case R.id.edit_text_button:
                    if(searchBar != null && searchBar.getText() != null && !StringUtils.isEmpty(searchBar.getText().toString())) {
                        shouldSearchBeMade = true; //clearing the text triggers a new search through onTextChanged
                        searchBar.getText().clear();

                        if (editTextButton != null) {
                            editTextButton.setBackground(ResourcesCompat.getDrawable(editTextButton.getContext().getResources(), R.drawable.ic_pin, editTextButton.getContext().getTheme()));
                        }
                        //Scenario where the user cleared the search bar and didn't display the recycler view since we were not in the list anymore
                        if(viewModel.getCities().getValue() != null && !viewModel.getCities().getValue().isEmpty()  && searchBar.isFocused() ) {
                            searchRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        // Hidden until a position or a city restores it; RUNNING keeps it hidden
                        // and shows the spinner.
                        if (editTextButton != null) {
                            editTextButton.setVisibility(View.INVISIBLE);
                        }
                        if(getActivity() != null) {
                            BaseApplication.getApplication().getLocationHelper().requestLastKnownPosition(getActivity());
                        }
                    }
                    return;
                case R.id.front_page_finish_button:

                    // The position must index into the current homes list, so a stale or -1
                    // selection does nothing. The chosen home's URL is also passed to
                    // OneSignalHelper before the listener finishes the step.
                    if(frontPageSelectionAdapter != null && viewModel != null && frontPageSelectionAdapter.getSelectedItemPosition() >= 0 && frontPageSelectionAdapter.getSelectedItemPosition() < viewModel.getHomesValue().size()){
                        viewModel.setSelectedHomeLiveData(viewModel.getHomesValue().get(frontPageSelectionAdapter.getSelectedItemPosition()));
                        OneSignalHelper.INSTANCE.triggerHomePage(viewModel.getHomesValue().get(frontPageSelectionAdapter.getSelectedItemPosition()).getUrl());
                        if(listener != null) {
                            listener.userHasClickedOnFinish();
                        }
                    }
                    return;
                default:
                    return;
            }

            if(searchBar != null) {
                searchBar.clearFocus();
            }
            return;

        }
    }

    @Override
    public void userHasClickedOnElement(int position) {
        // Clearing focus first runs onFocusChange, which hides the list and the keyboard.
        searchBar.clearFocus();
        if(viewModel != null && viewModel.getCities().getValue() != null)
        {

             List<City> cities = viewModel.getCities().getValue();
            // The position comes from the search adapter and is checked against the current paged
            // list, which may have changed since the tap.
            if(cities != null && !cities.isEmpty() && position >= 0 && position < cities.size()) {
                City city = cities.get(position);
                if (city != null) {

                    if(searchBar != null) {
                        // With shouldSearchBeMade already true, this setText also runs
                        // onTextChanged and starts a search for the city name.
                        searchBar.setText(city.name.toUpperCase(EIApplication.getLocale()));
                    }

                    if(editTextButton != null){
                        Drawable crossIcon = ContextCompat.getDrawable(editTextButton.getContext(), R.drawable.ic_close);
                        if(crossIcon != null && editTextButton.getContext() != null) {
                            DrawableExtensionKt._tint(crossIcon, editTextButton.getContext(), R.color.dim_grey);
                        }
                        editTextButton.setBackground(crossIcon);
                        editTextButton.setVisibility(View.VISIBLE);
                    }
                    if(locationLoading != null) {
                        locationLoading.setVisibility(View.INVISIBLE);
                    }

                    //locate nearest front page from this city
                    Location location = new Location("cityLoc");
                    // The provider name is only a label; only the coordinates are used, by
                    // selectNearestFrontPage.
                    location.setLatitude(city.latitude);
                    location.setLongitude(city.longitude);
                    selectNearestFrontPage(location);
                    if(searchRecyclerView != null) {
                        searchRecyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The grid adapter decides if the tap left a valid selection; finish follows that.
     */
    @Override
    public void userHasClickedOnPosition(boolean isEnabled) {
        finishButton.setEnabled(isEnabled);
    }


    @Override
    public void onFocusChange(View view, boolean isFocused) {

        // Gaining focus turns on searching and runs a first search with the raw current text, so
        // the list fills before any typing. This query is not normalised, unlike the ones in
        // onTextChanged.
        if(isFocused){
            if(loadingTextView != null) {
                loadingTextView.setVisibility(View.VISIBLE);
            }
            shouldSearchBeMade = true;

            if(viewModel != null) {
                viewModel.searchForCities(searchBar.getText().toString());
            }
        }
        else{
            // On losing focus the loading text and list are hidden, and the keyboard is closed.
            if(loadingTextView != null) {
                loadingTextView.setVisibility(View.GONE);
            }

            if(searchRecyclerView != null) {
                searchRecyclerView.setVisibility(View.INVISIBLE);
            }

            ViewUtils.INSTANCE.hideKeyboard(getActivity(), searchBar);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // Emptiness is checked on the bar's text, while the query sent is the normalised
        // charSequence.
        if(shouldSearchBeMade && searchBar != null)
        {

            //Normal search
            if(!StringUtils.isEmpty(searchBar.getText().toString())){
                // Typing replaces a pending position lookup, so the spinner is hidden and the
                // button becomes a cross that clears the text.
                if(locationLoading != null) {
                    locationLoading.setVisibility(View.INVISIBLE);
                }

                if(editTextButton != null){
                    editTextButton.setVisibility(View.VISIBLE);
                    Drawable crossDrawable = ContextCompat.getDrawable(editTextButton.getContext(), R.drawable.ic_close);
                    if(crossDrawable != null && editTextButton.getContext() != null) {
                        DrawableExtensionKt._tint(crossDrawable, editTextButton.getContext(), R.color.dim_grey);
                    }
                    editTextButton.setBackground(crossDrawable);
                }
                if(viewModel != null) {
                    viewModel.searchForCities(StringExtensionKt._normalize(charSequence.toString()));
                }
            }
            //Search bar emptied
            else{
                // An empty bar still sends an empty query so the list is refreshed, and the button
                // turns back into the pin that asks for a position.
                if(editTextButton != null){
                    editTextButton.setVisibility(View.VISIBLE);
                    editTextButton.setBackground(ContextCompat.getDrawable(editTextButton.getContext(), R.drawable.ic_pin));
                }
                if(viewModel != null) {
                    viewModel.searchForCities(StringExtensionKt._normalize(charSequence.toString()));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Called from the location and homes observers only after checking getView, since
     * locationLoading is used without a null check. A null location just clears the bar.
     */
    public void setLocation(final Location location) {

        if(location != null) {

            if(locationLoading.getVisibility() == View.VISIBLE){
                locationLoading.setVisibility(View.INVISIBLE);
            }

            if(searchBar != null) {
                // Puts a label in the bar instead of a city name; once searching is on, this also
                // starts a search for that label through onTextChanged.
                searchBar.setText(getString(R.string.onboardingune_label_yourposition));
            }
            selectNearestFrontPage(location);

            if(editTextButton != null){
                editTextButton.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(searchBar != null) {
                searchBar.getText().clear();
            }
        }
    }

    // Selects the closest front page within 50 km, or none
    private void selectNearestFrontPage(Location userLocation) {

        // Without a view or the homes list there is nothing to select, and the selection is left
        // as it is.
        if(getView() == null || viewModel == null || viewModel.getHomesValue() == null){
            return;
        }


        // index stays -1 if no home qualifies; valueToBeat starts as the 50 km limit and shrinks
        // to the best distance found so far.
        int index = -1;
        float valueToBeat = 50;

        for(HomeLayout homeLayout : viewModel.getHomesValue()){

            // Homes without coordinates cannot be compared and are skipped.
            if (homeLayout == null || homeLayout.getLatitude() == null || homeLayout.getLongitude() == null) {
                continue;
            }

            Location frontPageLocation = new Location("frontPageLocation");
            frontPageLocation.setLatitude(homeLayout.getLatitude());
            frontPageLocation.setLongitude(homeLayout.getLongitude());

            // distanceTo gives metres, so this is kilometres: 42,500 m becomes 42.5.
            float distanceFromUserLocation= userLocation.distanceTo(frontPageLocation) / 1000;
            // Strictly less, so a home at exactly 50 km is never chosen, and on a tie the first
            // one stays. With homes at 30 km and 12 km, 30 is taken first, then 12 replaces it.
            if(distanceFromUserLocation < valueToBeat){
                valueToBeat = distanceFromUserLocation;
                // indexOf gives the index of the first equal element in the list.
                index = viewModel.getHomesValue().indexOf(homeLayout);
            }
        }
        // Passes -1 when no home lies within 50 km.
        frontPageSelectionAdapter.setSelectedItem(index);
    }

}
