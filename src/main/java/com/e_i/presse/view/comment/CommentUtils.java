package com.e_i.presse.view.comment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.businessmodel.editorial.Comment;

import java.util.Objects;

/**
 * Comparisons of comments for the lists that show them.
 */
public final class CommentUtils {

    /**
     * Comments have no key: one with the same author, date and title is the same comment.
     */
    public static final DiffUtil.ItemCallback<Comment> DIFF_CALLBACK = new DiffUtil.ItemCallback<Comment>() {
        @Override
        public boolean areItemsTheSame(@NonNull Comment oldItem, @NonNull Comment newItem) {
            return Objects.equals(oldItem.getAuthor(), newItem.getAuthor())
                    && Objects.equals(oldItem.getDate(), newItem.getDate())
                    && Objects.equals(oldItem.getTitle(), newItem.getTitle());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Comment oldItem, @NonNull Comment newItem) {
            return areItemsTheSame(oldItem, newItem)
                    && Objects.equals(oldItem.getText(), newItem.getText())
                    && Objects.equals(oldItem.getAvatar() != null ? oldItem.getAvatar().getUrl() : null, newItem.getAvatar() != null ? newItem.getAvatar().getUrl() : null);
        }
    };

    private CommentUtils() {
    }
}
