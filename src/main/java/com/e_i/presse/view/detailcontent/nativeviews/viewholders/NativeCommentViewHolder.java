/*
 * Shows a content's comments in a nested list and labels a single button by whether any comments
 * exist. A click on that button goes to the listener. bind hands the comment list to a
 * CommentAdapter and picks the label. handleZoomLevelChange forwards the zoom to that adapter
 * only. The listener is held through a weak reference that is checked on every click.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.lang.ref.WeakReference;

/**
 * Preview of the comments a content carries, with a button to all of them (or to write the first
 * one when there is none yet).
 */
public class NativeCommentViewHolder extends NativeDefaultViewHolder implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnMoreCommentButton();
    }

    private final WeakReference<Listener> listenerWeakReference;
    private final CommentAdapter adapter = new CommentAdapter();
    private final TextView moreButton;

    private NativeCommentViewHolder(@NonNull View itemView, Listener listener) {
        super(itemView);
        listenerWeakReference = new WeakReference<>(listener);
        RecyclerView recyclerView = itemView.findViewById(R.id.comment_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // With nested scrolling off, the comment list does not take scroll gestures from the list
        // that contains this row.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        moreButton = itemView.findViewById(R.id.comment_more_button);
        moreButton.setOnClickListener(this);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new NativeCommentViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_comment_layout), listener);
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        if (item instanceof NativeContentDetailFragmentViewModel.CommentItem) {
            ContentBase content = ((NativeContentDetailFragmentViewModel.CommentItem) item).contentBase;
            // The list goes to the adapter unchanged, even when it is null or empty; the null
            // check below only decides the label.
            adapter.submitList(content.getComments());
            boolean hasComments = content.getComments() != null && !content.getComments().isEmpty();
            // Example: a null or empty list gives the first-comment label, and one or more
            // comments give the read-comments label. The button stays visible in both cases.
            moreButton.setText(hasComments ? R.string.detail_action_read_comments : R.string.detail_action_first_comment);
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        // Only the comment rows follow the zoom; the button's text keeps its size.
        adapter.setZoomLevel(zoomLevel);
    }

    @Override
    public void onClick(View v) {
        // A click after the listener has been collected does nothing.
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnMoreCommentButton();
        }
    }
}
