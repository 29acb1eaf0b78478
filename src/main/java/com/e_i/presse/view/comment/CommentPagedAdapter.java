/*
 * Adapts a paged list of comment items for a RecyclerView: the paging library loads the items, the
 * diff callback decides which rows changed by comparing the comments they wrap, and each row is
 * created and bound by CommentViewHolder.
 */
package com.e_i.presse.view.comment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.repository.CommentDataSource;

/**
 * The paged comments of a content.
 */
class CommentPagedAdapter extends PagedListAdapter<CommentDataSource.Item, CommentViewHolder> {

    /**
     * Both checks go to CommentUtils.DIFF_CALLBACK on the wrapped comments, so two items count as
     * the same row exactly when their comments do.
     */
    private static final DiffUtil.ItemCallback<CommentDataSource.Item> DIFF_CALLBACK = new DiffUtil.ItemCallback<CommentDataSource.Item>() {
        @Override
        public boolean areItemsTheSame(@NonNull CommentDataSource.Item oldItem, @NonNull CommentDataSource.Item newItem) {
            return CommentUtils.DIFF_CALLBACK.areItemsTheSame(oldItem.getComment(), newItem.getComment());
        }

        @Override
        public boolean areContentsTheSame(@NonNull CommentDataSource.Item oldItem, @NonNull CommentDataSource.Item newItem) {
            return CommentUtils.DIFF_CALLBACK.areContentsTheSame(oldItem.getComment(), newItem.getComment());
        }
    };

    CommentPagedAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CommentViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        CommentDataSource.Item item = getItem(position);
        // getItem returns null for a position whose item is not loaded yet when placeholders are
        // enabled; the holder is then bound with a null comment.
        holder.bind(item != null ? item.getComment() : null, 1f);
    }
}
