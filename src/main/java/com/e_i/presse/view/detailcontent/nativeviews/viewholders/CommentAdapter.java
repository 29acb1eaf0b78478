/*
 * Shows a list of comments in a RecyclerView. It diffs each submitted list with the shared comment
 * diff callback and binds every comment with the current zoom level.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.view.comment.CommentUtils;
import com.e_i.presse.view.comment.CommentViewHolder;

class CommentAdapter extends ListAdapter<Comment, CommentViewHolder> {

    /**
     * Scale passed to each bound holder; it stays at 1f until setZoomLevel is called.
     */
    private float zoomLevel = 1f;

    public CommentAdapter() {
        super(CommentUtils.DIFF_CALLBACK);
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        // Zoom is not part of the diffed comment data, so a full refresh is needed to rebind
        // visible holders with the new level.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CommentViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        holder.bind(getItem(position), zoomLevel);
    }

}
