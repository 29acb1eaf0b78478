/*
 * Lists the keywords of the town in the public city field. That field must be set before the view
 * is created: onCreateView puts the town's name in the toolbar, and the inline adapter reads its
 * keyword list on each count and bind. Taps on a keyword or on the toolbar's back button go to the
 * listener from FragmentBase; the other toolbar taps do nothing. The toolbar's listener is set
 * with the view and cleared in onDestroyView.
 */
package com.e_i.presse.view.citylist.keywordlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomToolbar;

/**
 * The keywords of a town with several of them: a tap on one opens its contents.
 */
public class CityKeywordFragment extends FragmentBase<CityKeywordFragment.Listener> implements CustomToolbar.Listener {

    public interface Listener extends FragmentBaseListener {
        void userHasClickedOnKeyword(Keyword keyword);
    }

    public City city;

    private CustomToolbar toolbar;
    private RecyclerView recyclerView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_city_keyword_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setListener(this);
            // With no town, the title is empty and getItemCount gives 0.
            toolbar.setLabelText(city != null ? city.name : "");
            recyclerView = view.findViewById(R.id.keyword_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter keeps no copy: it reads city.keywordList as that list stands when the
            // rows are counted and bound.
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item_layout, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    Keyword keyword = city.keywordList.get(position);
                    ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(keyword.getName());
                    // The listener is looked up at tap time, so a tap after it is cleared does
                    // nothing.
                    holder.itemView.setOnClickListener(v -> {
                        if (listener != null) listener.userHasClickedOnKeyword(keyword);
                    });
                }

                @Override
                public int getItemCount() {
                    return city != null ? city.keywordList.size() : 0;
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the field, so the toolbar no longer calls this fragment.
        toolbar.setListener(null);
        toolbar = null;
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnToolbar() {
    }

    @Override
    public void userHasClickedOnRightButton() {
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) listener.userHasClickedOnBackButton();
    }
}
