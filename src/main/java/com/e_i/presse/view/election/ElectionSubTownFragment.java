/*
 * Lists the sub-towns of one town as checkboxes; ticking one follows it through the view model and
 * locks the box. The caller must set electionTown before the view is built, because the title and
 * the view model factory read it. Views are wired in onCreateView. The adapter is attached in
 * onActivityCreated once the view model exists, and it reads its items from
 * viewModel.getTownShipList() on every count and bind. An empty observer keeps the election
 * configuration LiveData active while the view lives.
 */
package com.e_i.presse.view.election;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.e_i.presse.view.FragmentBaseListener;

/**
 * The sub-towns of a town: ticking one follows it.
 */
public class ElectionSubTownFragment extends FragmentBase<FragmentBaseListener> {

    /**
     * Public field set by the caller and not stored in the arguments, so it is null after the
     * fragment is recreated, which shows an empty title.
     */
    public ElectionTown electionTown;

    private ElectionSubTownFragmentViewModel viewModel;
    private RecyclerView recyclerView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_election_sub_town_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Views are wired only when the parent inflated a layout.
        if (view != null) {
            view.findViewById(R.id.back_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
            final TextView titleTextView = view.findViewById(R.id.title_textview);
            titleTextView.setText(electionTown != null ? electionTown.toStringWithNameFirst() : "");
            recyclerView = view.findViewById(R.id.sub_town_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // electionTown is passed to the factory here, so it must already be set.
        viewModel = new ViewModelProvider(this, new ElectionSubTownFragmentViewModel.Factory(BaseApplication.getApplication(), electionTown))
                .get(ElectionSubTownFragmentViewModel.class);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                // The size is read from the view model on every call; the adapter keeps no list of
                // its own.
                return viewModel.getTownShipList().size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.election_sub_town_item_layout)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final ElectionSubTownFragmentViewModel.SubTownItem item = viewModel.getTownShipList().get(position);
                final CheckBox checkBox = holder.itemView.findViewById(R.id.sub_town_checkbox);
                checkBox.setText(item.electionSubTown.getName());
                // The listener is cleared before setChecked, so restoring a recycled row's state
                // does not fire the previous row's listener and follow the wrong sub-town.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.isSelected);
                // A followed sub-town is unfollowed from the election settings screen
                checkBox.setEnabled(!item.isSelected);
                // Only a tick acts; a ticked box is disabled at once, so the user cannot untick it
                // here.
                checkBox.setOnCheckedChangeListener((button, checked) -> {
                    if (checked) {
                        // Marking the item keeps a row rebound after scrolling ticked and
                        // disabled.
                        item.isSelected = true;
                        viewModel.addAndSubscribeTown(item.electionSubTown);
                        button.setEnabled(false);
                    }
                });
            }
        });
        // Keeps the configuration (and its election key) loaded for the subscriptions
        viewModel.getElectionConfigurationLiveData().observe(getViewLifecycleOwner(), configuration -> {
        });
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference so the old view can be collected while the fragment instance
        // lives on, for example in the back stack.
        recyclerView = null;
        super.onDestroyView();
    }
}
