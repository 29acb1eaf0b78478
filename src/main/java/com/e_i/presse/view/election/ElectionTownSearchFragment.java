/*
 * Searches election towns as the user types and lets them follow one. afterTextChanged passes the
 * trimmed text to the view model; from two characters on it also shows the loader and starts a
 * search, and shorter text clears the list. Each final search resource hides the loader. A success
 * is turned into SearchedTown rows by the view model, and a failure gives an empty list.
 * TownAdapter bolds the typed part of each row, dims towns already followed and ignores clicks on
 * them. Clicking any other town either follows it and goes back, or, if it has several sub-towns,
 * asks the listener to open the sub-town choice.
 */
package com.e_i.presse.view.election;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.FragmentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of a town by name (or postal code) to follow its results. A town with one sub-town is followed at once,
 * one with several opens the sub-town choice.
 */
public class ElectionTownSearchFragment extends FragmentBase<ElectionTownSearchFragment.Listener> implements TextWatcher {

    /** Fewer typed characters search nothing. */
    private static final int MINIMUM_LENGTH = 2;

    private ElectionTownSearchFragmentViewModel viewModel;
    private EditText searchEditText;
    private View loadingView;
    /**
     * Created with the fragment rather than the view, so its rows are kept while the fragment
     * instance lives.
     */
    private final TownAdapter adapter = new TownAdapter();

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_election_town_search_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.findViewById(R.id.back_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
            loadingView = view.findViewById(R.id.loading_view);
            searchEditText = view.findViewById(R.id.search_edittext);
            searchEditText.addTextChangedListener(this);
            final RecyclerView recyclerView = view.findViewById(R.id.town_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory gets an empty town name; the typed name reaches the view model later,
        // through setTownName.
        viewModel = new ViewModelProvider(this, new ElectionTownSearchFragmentViewModel.Factory(BaseApplication.getApplication(), ""))
                .get(ElectionTownSearchFragmentViewModel.class);
        // Observed with the view lifecycle, so results are not delivered after onDestroyView has
        // cleared loadingView.
        viewModel.getSearchedCityList().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null && resource.isFinal()) {
                // Only a final resource ends the loading state; intermediate ones leave the loader
                // shown.
                loadingView.setVisibility(View.GONE);
                // A failed search empties the list instead of keeping the previous results.
                adapter.setTowns(resource.isSuccess() ? viewModel.changeTownListInObjectView(resource.getData()) : new ArrayList<>());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The watcher is removed so the EditText no longer calls back into this fragment once its
        // view is gone.
        searchEditText.removeTextChangedListener(this);
        ViewUtils.INSTANCE.hideKeyboard(getContext(), searchEditText);
        searchEditText = null;
        loadingView = null;
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimmed first, so " a " counts as one character and searches nothing.
        final String name = editable.toString().trim();
        // Text changes that arrive before onActivityCreated has built the view model are ignored.
        if (viewModel == null) {
            return;
        }
        // The name is handed over on every change, even when it is too short to search.
        viewModel.setTownName(name);
        // With MINIMUM_LENGTH at 2, "a" clears the list and "ab" starts a search.
        if (name.length() >= MINIMUM_LENGTH) {
            loadingView.setVisibility(View.VISIBLE);
            viewModel.searchCity(name);
        } else {
            // Nothing is searched and the loader is left as it is. A search already running still
            // delivers its final resource, which refills the list and hides the loader.
            adapter.setTowns(new ArrayList<>());
        }
    }

    private void userHasClickedOnTown(SearchedTown searchedTown) {
        // A town flagged as already followed is drawn dimmed, and a click on it does nothing.
        if (searchedTown.isAlreadySubscribed()) {
            return;
        }
        final ElectionTown town = searchedTown.getTown();
        // Two or more sub-towns open the choice screen; zero or one follows the town directly.
        if (town.getSubTownList().size() > 1) {
            if (listener != null) {
                listener.userHasClickedOnTownWithMultipleTownShip(town);
            }
        } else {
            // The town is followed at once, then the screen closes through the back callback.
            viewModel.addAndSubscribeTown(town);
            if (listener != null) {
                listener.userHasClickedOnBackButton();
            }
        }
    }

    private class TownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SearchedTown> towns = new ArrayList<>();

        void setTowns(List<SearchedTown> towns) {
            // The given list replaces the old one as it is, and the whole list is redrawn.
            this.towns = towns;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return towns.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.election_town_item_layout)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final SearchedTown town = towns.get(position);
            final SpannableStringBuilder text = new SpannableStringBuilder(town.getTypedPart());
            // The bold span covers only the typed part and is set before the rest is appended. The
            // span is exclusive at its end, so the appended text stays plain.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(town.getRemainingPart());
            final TextView textView = holder.itemView.findViewById(R.id.town_name_textview);
            textView.setText(text);
            // Towns already followed are drawn at 40% opacity.
            holder.itemView.setAlpha(town.isAlreadySubscribed() ? 0.4f : 1f);
            holder.itemView.setOnClickListener(v -> userHasClickedOnTown(town));
        }
    }

    /**
     * Told when a town has several sub-towns to choose from.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnTownWithMultipleTownShip(ElectionTown town);
    }
}
