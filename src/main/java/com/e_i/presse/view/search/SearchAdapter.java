/*
 * Binds a paged list of search results to a RecyclerView in which every row uses the same regular
 * content cell. Binding looks up each content's read-history state from the application's
 * navigation history helper and wires a click on the row. It also tells the listener when it binds
 * the first item of any page after the first. Read-later clicks come back from the cell through
 * its Listener interface and are forwarded. The listener is held weakly, so each callback first
 * checks that it still exists and is silently dropped if it does not.
 */
package com.e_i.presse.view.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.contenthistory.HistoryState;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;
import com.e_i.presse.view.utils.ContentUtils;

import java.lang.ref.WeakReference;

public class SearchAdapter extends PagedListWithLoaderAdapterBase<ItemBase> implements ContentCellRegularViewHolder.Listener {
    /**
     * This is the only view type, so getViewHolder ignores viewType.
     */
    private static final int REGULAR_TYPE = 0;

    public interface SearchAdapterListener extends PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {
        void userHasClickedOnContent(int adapterPosition);
        void userHasClickedOnReadLaterButton(int position, boolean isSelected);
        void firstContentOfPageHasBeenBound(int position);
    }

    /**
     * Held weakly so that the adapter does not keep the listener alive; every use checks get() for
     * null.
     */
    private final WeakReference<SearchAdapterListener> listenerReference;

    public SearchAdapter(SearchAdapterListener listener) {
        super(listener, ContentUtils.DIFF_CALLBACK);
        listenerReference = new WeakReference<SearchAdapterListener>(listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell receives this adapter as its listener, which is how read-later clicks reach
        // userHasClickedOnReadLaterButton.
        return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
    }

    @Override
    public int getItemViewType(int position, ItemBase item) {
        return REGULAR_TYPE;
    }

    @Override
    public void bindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, final ItemBase item) {
        // Items that are not ContentItem are left unbound.
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            final ContentLight content = contentItem.getContent();
            HistoryState historyState = BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content);
            ((ContentCellRegularViewHolder)holder).bind(content, historyState, null, null);

            // Page 1 never triggers this callback. For example, the first item of page 2 does, but
            // the first item of page 1 does not.
            if (listenerReference.get() != null && contentItem.isFirstOfPage() && contentItem.getPageNumber() > 1) {
                listenerReference.get().firstContentOfPageHasBeenBound(position);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerReference.get() != null) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so a row that moved after binding reports its current index.
                        listenerReference.get().userHasClickedOnContent(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position, boolean isSelected) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterButton(position, isSelected);
        }
    }
}
