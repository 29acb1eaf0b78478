/*
 * Shows a content's keywords as tappable chips in a flexbox row. The row starts collapsed to the
 * first keyword plus a "+N" chip and expands to all keywords when that chip is tapped. Binding
 * stores the item's keyword list in a field that both the chip builder and the expand click read,
 * so they work on the list from the latest bind. Tapping a keyword builds a menu entry from its
 * name and relative URL, hands it to the listener, and logs an analytics event.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.CustomClickListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeKeywordViewHolder extends NativeDefaultViewHolder implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnKeyword(MenuListContent menuListContent);
    }

    /**
     * Held weakly so that the holder does not keep the listener alive.
     */
    private WeakReference<Listener> listenerWeakReference;
    private List<Keyword> keywordList;
    private FlexboxLayout keywordsFlexboxLayout;

    private NativeKeywordViewHolder(@NonNull View itemView, Listener listener) {
        super(itemView);
        listenerWeakReference = new WeakReference<>(listener);
        keywordsFlexboxLayout = itemView.findViewById(R.id.keyword_flexboxlayout);
    }

    /**
     * Builds the chip for the keyword at position. It returns null when the list is null or empty,
     * the index is past the end, or the entry is null.
     */
    private View getViewForFlexBoxLayout(int position) {

        if (keywordList != null && keywordList.size() > 0 && position < keywordList.size() && keywordList.get(position) != null) {

            // getDimension gives pixels as a float; truncated to int and used as the same padding
            // on all four sides.
            final int horizontalPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.normal_padding_120);

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            CustomTextView keywordTextView = new CustomTextView(itemView.getContext());
            keywordTextView.setText(keywordList.get(position).getName());
            keywordTextView.setLayoutParams(params);
            keywordTextView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
            keywordTextView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.sh_border_main_color_medium_w1r2));
            keywordTextView.setTextAppearance(keywordTextView.getContext(), R.style.content_detail_keyword);

            // The listener carries the position, read back through getIndex(). The handler reads
            // keywordList at click time, so it uses the list from the latest bind.
            keywordTextView.setOnClickListener(new CustomClickListener(position) {
                @Override
                public void onClick(View v) {
                    MenuListContent menuListContent = new MenuListContent("", keywordList.get(getIndex()).getName(), null, null, keywordList.get(getIndex()).getRelativeUrl());
                    listenerWeakReference.get().userHasClickedOnKeyword(menuListContent);
                    AnalyticsHelper.INSTANCE.tagClickOnKeyword(keywordList.get(getIndex()));
                }
            });

            return keywordTextView;
        } else return null;
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new NativeKeywordViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_keyword_item_layout), listener);
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        if (item instanceof NativeContentDetailFragmentViewModel.KeywordItem) {

            List<Keyword> keywordList = ((NativeContentDetailFragmentViewModel.KeywordItem) item).keywordList;

            // Holders are recycled, so chips from a previous item must be cleared before new ones
            // are added.
            keywordsFlexboxLayout.removeAllViews();

            this.keywordList = keywordList;
            if (keywordList != null && keywordList.size() > 0) {
                // Only the first keyword is shown at first; for example, with 4 keywords the row
                // holds that keyword and a "+3" chip.
                keywordsFlexboxLayout.addView(getViewForFlexBoxLayout(0));
                if (keywordList.size() > 1) {

                    final int horizontalPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.normal_padding_120);

                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    CustomTextView keywordTextView = new CustomTextView(itemView.getContext());
                    // Counts the hidden keywords: the list size minus the one already shown.
                    keywordTextView.setText("+" + (keywordList.size() - 1));
                    keywordTextView.setLayoutParams(params);
                    keywordTextView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
                    keywordTextView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.sh_background_main_color_medium_r2));
                    keywordTextView.setTextAppearance(keywordTextView.getContext(), R.style.content_detail_keyword_more);
                    // This holder handles the expand tap itself in onClick.
                    keywordTextView.setOnClickListener(this);
                    keywordsFlexboxLayout.addView(keywordTextView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (keywordList != null && keywordList.size() > 0) {
            // Removes the "+N" chip at index 1, then appends keywords 1 to size-1 after the first
            // one. For 4 keywords the row ends as chips 0, 1, 2, 3. The chip exists only when
            // there are at least two keywords, and the tap replaces it.
            keywordsFlexboxLayout.removeViewAt(1);
            for (int i = 1; i < keywordList.size(); i++)
                keywordsFlexboxLayout.addView(getViewForFlexBoxLayout(i));
            // Logged once per expand, after the chips are added.
            AnalyticsHelper.INSTANCE.tagClickOnUnfoldKeyword();
        }
    }

}
