/*
 * Shows a searchable, paged list of cities and reports the chosen city to its listener. The view
 * model's city LiveData feeds a CityMenuAdapter. Each change in the search field is normalized and
 * sent to the view model, which swaps in a new search source, and the observer submits whatever
 * list arrives. Views are bound in onCreateView and the view model is set up in onActivityCreated.
 * Listeners and view references are dropped in onDestroyView. A clicked position is resolved
 * against the view model's current list before userHasClickedOnCity is called.
 */
package com.e_i.presse.view.citylist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.extensions.StringExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class CityMenuFragment extends FragmentBase<CityMenuFragment.Listener>
        implements CityMenuAdapterListener, CustomToolbar.Listener, View.OnFocusChangeListener, TextWatcher {

    private CityMenuFragmentViewModel viewModel;

    // UI

    private CityMenuAdapter adapter;

    private CustomTextView loadingTextView;

    private TextInputEditText editText;

    private CustomToolbar customToolbar;

    private RecyclerView recyclerView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_city_menu_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory takes the application's city repository; ViewModelProvider scoped to this
        // fragment returns the same view model when the view is re-created.
        CityMenuFragmentViewModel.Factory factory = new CityMenuFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory)
                .get(CityMenuFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {
            // Observing with the view lifecycle owner stops updates after onDestroyView, once
            // adapter and loadingTextView have been set to null.
            viewModel.getCitiesList().observe(getViewLifecycleOwner(), new Observer<ResourceBase<PagedList<City>>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<PagedList<City>> citiesResources) {
                    // The adapter check skips values that arrive without a view; any non-null
                    // value hides the loading text before the list is submitted.
                    if (citiesResources != null && adapter != null) {
                        loadingTextView.setVisibility(View.GONE);
                        adapter.submitList(citiesResources.getData());
                    }
                }
            });
        }

        AnalyticsHelper.INSTANCE.tagCitiesScreen();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates getFragmentLayout(); all view lookups are skipped if it
        // returns null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The adapter gets this fragment as its CityMenuAdapterListener, so row clicks come
            // back through userHasClickedOnElement.
            adapter = new CityMenuAdapter(this);

            loadingTextView = view.findViewById(R.id.loading_textview);
            recyclerView = view.findViewById(R.id.city_recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            editText = view.findViewById(R.id.search_edittext);
            customToolbar = view.findViewById(R.id.search_custom_toolbar);
            customToolbar.setLabelText(getResources().getString(R.string.menu_label_towns_item));
            customToolbar.setListener(this);

            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the fields are nulled, so the edit text and toolbar stop
        // calling back into this fragment.
        editText.removeTextChangedListener(this);
        editText.setOnFocusChangeListener(null);
        customToolbar.setListener(null);

        customToolbar = null;
        adapter = null;
        editText = null;
        recyclerView = null;
        loadingTextView = null;

        super.onDestroyView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (loadingTextView != null) {
            // Focus on the search field shows the loading text and losing focus hides it; the next
            // list from the view model also hides it.
            loadingTextView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (viewModel != null) {
            // Each change normalizes the whole current text with _normalize and starts a new
            // search; the view model detaches the previous search source.
            String textEntered = StringExtensionKt._normalize(s.toString());
            viewModel.getCitiesForSearch(textEntered);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOOP
    }

    @Override
    public void afterTextChanged(Editable s) {
        // NOOP
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnRightButton() {
        // NOOP
    }

    @Override
    public void userHasClickedOnToolbar() {
        // Tapping the toolbar scrolls the list back to the first row.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void userHasClickedOnElement(int position) {
        if (listener != null) {
            // The position is checked against the list held by the view model's LiveData; a null
            // value, an empty list or an out-of-range position reports no city.
            List<City> citiesListValue = null;
            if (viewModel != null && viewModel.getCitiesList().getValue() != null)
                citiesListValue = viewModel.getCitiesList().getValue().getData();

            if (citiesListValue != null && citiesListValue.size() > 0 && position >= 0 && position < citiesListValue.size()) {
                City city = citiesListValue.get(position);
                listener.userHasClickedOnCity(city);
            }
            // The keyboard is hidden whenever a listener is set, even when no city matched the
            // position.
            ViewUtils.INSTANCE.hideKeyboard(getActivity(), editText);
        }
    }

    /**
     * Host callback that adds city selection to the base fragment listener, which also carries the
     * back-button event.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnCity(City city);
    }
}
