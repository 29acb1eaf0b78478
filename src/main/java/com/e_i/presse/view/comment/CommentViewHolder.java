/*
 * Binds one comment into a RecyclerView row with author, title, date, HTML body and avatar.
 * newInstance inflates the row layout and caches its five views once. Each bind call rewrites
 * every view, so a recycled holder never shows the previous comment. Empty text fields collapse
 * with GONE, while a missing avatar uses INVISIBLE so its space is kept. The row's four
 * CustomTextViews are then scaled by the caller's zoom.
 */
package com.e_i.presse.view.comment;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    private final CustomTextView authorTextView;
    private final CustomTextView titleTextView;
    private final CustomTextView textTextView;
    private final CustomTextView dateTextView;
    private final ImageView imageView;

    private CommentViewHolder(View itemView) {
        super(itemView);
        authorTextView = itemView.findViewById(R.id.author_textview);
        titleTextView = itemView.findViewById(R.id.title_textview);
        textTextView = itemView.findViewById(R.id.text_textview);
        dateTextView = itemView.findViewById(R.id.date_textview);
        imageView = itemView.findViewById(R.id.imageview);
    }

    /**
     * Inflates the comment row layout into the parent and wraps it, so every holder is built
     * through here with the view lookups done once.
     */
    public static CommentViewHolder newInstance(ViewGroup parent) {
        return new CommentViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.comment_item_layout));
    }

    /**
     * Shows a non-empty text and collapses the view otherwise, so null and "" both give GONE and
     * leave no gap. A view missing from the layout is skipped instead of failing.
     */
    private void setTextAndVisibility(@Nullable CustomTextView textView, @Nullable String text) {
        if (textView != null) {
            if (!StringUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null comment leaves all five values null, so every text view ends up GONE and the avatar
     * INVISIBLE. The date is formatted only when a comment exists. The avatar URL is kept only if
     * both the avatar and its URL are present.
     */
    public void bind(@Nullable Comment comment, float textZoom) {
        String author = null;
        String date = null;
        String title = null;
        String text = null;
        String image = null;
        if (comment != null) {
            author = comment.getAuthor();
            title = comment.getTitle();
            date = DateToStringUtils.getDateWithMonthDayAndHour(comment.getDate());
            text = comment.getText();
            if (comment.getAvatar() != null && !StringUtils.isEmpty(comment.getAvatar().getUrl())) {
                image = comment.getAvatar().getUrl();
            }
        }
        setTextAndVisibility(authorTextView, author);
        setTextAndVisibility(titleTextView, title);
        setTextAndVisibility(dateTextView, date);

        // The body is parsed as HTML in compact mode, so markup is rendered rather than shown as
        // text; this is why it cannot use setTextAndVisibility.
        if (!StringUtils.isEmpty(text)) {
            textTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            textTextView.setVisibility(View.VISIBLE);
        } else {
            textTextView.setVisibility(View.GONE);
        }

        // The image is loaded centred without scaling. When there is no image, INVISIBLE keeps the
        // avatar's slot so the text keeps the same alignment.
        if (!StringUtils.isEmpty(image)) {
            ImageLoadingUtils.loadImageFromUrl(imageView, image, ImageView.ScaleType.CENTER);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        // Zoom is applied on every bind. Because CustomTextView scales from its stored base size,
        // repeated binds with 1.2 stay at 1.2 times and do not grow each time.
        authorTextView.setTextSizeWithZoom(textZoom);
        titleTextView.setTextSizeWithZoom(textZoom);
        textTextView.setTextSizeWithZoom(textZoom);
        dateTextView.setTextSizeWithZoom(textZoom);
    }
}
