/*
 * Wraps a PagedListAdapter so that, while loaderDisplayed is on, one extra row with a centered
 * progress bar follows the items. Counts, view types and binds check isLoaderPosition first. Every
 * other position goes to the subclass's getItemViewType, getViewHolder and bindViewHolder. Callers
 * switch the row on or off with setLoaderDisplayed.
 */
package com.e_i.presse.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a paged list that adds a loader row after the items while the next page loads.
 * Subclasses give the view types, view holders and binding of the items.
 */
public abstract class PagedListWithLoaderAdapterBase<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> {
    /**
     * Subclasses' own view types must differ from this value, or their rows would be built as
     * loader rows.
     */
    private static final int LOADER_TYPE = -1000;

    /** The listener of a paged list's adapter. */
    public interface PagedListWithLoaderAdapterListener {
    }

    private boolean loaderDisplayed = false;

    protected PagedListWithLoaderAdapterBase(PagedListWithLoaderAdapterListener listener, @NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    public abstract RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, T item);

    public abstract int getItemViewType(int position, T item);

    public void setLoaderDisplayed(boolean displayed) {
        // Passing the current state again notifies nothing, so repeated calls with the same value
        // leave the list untouched.
        if (displayed != loaderDisplayed) {
            // The loader sits right after the last item: with 20 items it is inserted or removed
            // at position 20, and getItemCount goes from 20 to 21 or back.
            int loaderPosition = super.getItemCount();
            loaderDisplayed = displayed;
            if (displayed) {
                notifyItemInserted(loaderPosition);
            } else {
                notifyItemRemoved(loaderPosition);
            }
        }
    }

    private boolean isLoaderPosition(int position) {
        return loaderDisplayed && position == super.getItemCount();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (loaderDisplayed ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // getItem is called only for item positions, because the loader position is one past the
        // last item.
        return isLoaderPosition(position) ? LOADER_TYPE : getItemViewType(position, getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADER_TYPE) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loader row has nothing to bind.
        if (!isLoaderPosition(position)) {
            bindViewHolder(holder, position, getItem(position));
        }
    }
}
