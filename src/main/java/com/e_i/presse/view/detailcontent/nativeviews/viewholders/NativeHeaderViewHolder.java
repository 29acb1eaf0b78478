/*
 * Binds the header of a native detail: headline, title, subscriber mark, the item's first image
 * with an optional media icon, and that image's caption rendered from HTML. The constructor fixes
 * the media icon once from its drawable argument, where zero means none. Through that argument,
 * subclasses pick their icon while sharing one layout and one bind. Clicks on the image reach the
 * listener through a weak reference.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.utils.ImageLoadingUtils;

import java.lang.ref.WeakReference;

/**
 * Header of a native detail: headline, title (with the subscriber mark of a restricted content)
 * and the first image with its caption. A click on the image goes to the listener; the media
 * screens give the image an icon of their type.
 */
public class NativeHeaderViewHolder extends NativeDefaultViewHolder implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnHeaderImage();
    }

    private final WeakReference<Listener> listenerWeakReference;
    private final CustomTextView headlineTextView;
    private final CustomTextView titleTextView;
    private final CustomTextView captionTextView;
    private final ImageView imageView;
    private final ImageView mediaIconView;
    private final View restrictedView;
    /**
     * Fixed at construction; bind only toggles the icon's visibility and never changes its
     * drawable.
     */
    private final boolean hasMediaIcon;

    /**
     * Subclasses pass their icon drawable, or zero for none. With zero, setImageResource is
     * skipped, and bind hides the icon view every time.
     */
    protected NativeHeaderViewHolder(@NonNull View itemView, Listener listener, @DrawableRes int mediaIcon) {
        super(itemView);
        listenerWeakReference = new WeakReference<>(listener);
        headlineTextView = itemView.findViewById(R.id.header_headline);
        titleTextView = itemView.findViewById(R.id.header_title);
        captionTextView = itemView.findViewById(R.id.header_caption);
        imageView = itemView.findViewById(R.id.header_image);
        mediaIconView = itemView.findViewById(R.id.header_media_icon);
        restrictedView = itemView.findViewById(R.id.header_restricted);
        // Only the image carries the click listener, so taps on the headline, title or caption are
        // not reported.
        imageView.setOnClickListener(this);
        hasMediaIcon = mediaIcon != 0;
        if (hasMediaIcon) {
            mediaIconView.setImageResource(mediaIcon);
        }
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new NativeHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_layout), listener, 0);
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        if (item instanceof NativeContentDetailFragmentViewModel.HeaderItem) {
            NativeContentDetailFragmentViewModel.HeaderItem headerItem = (NativeContentDetailFragmentViewModel.HeaderItem) item;
            headlineTextView.setText(headerItem.headline);
            // The text is set before the visibility check, so an empty headline still replaces the
            // old text while the view is hidden.
            headlineTextView.setVisibility(StringUtils.isEmpty(headerItem.headline) ? View.GONE : View.VISIBLE);
            titleTextView.setText(headerItem.title);
            restrictedView.setVisibility(headerItem.isRestricted ? View.VISIBLE : View.GONE);

            // Only the first image is used. A null or empty list yields no image, and any later
            // images are ignored.
            Image image = headerItem.images != null && !headerItem.images.isEmpty() ? headerItem.images.get(0) : null;
            // An image without a URL hides the picture, but its caption can still show below,
            // because the caption depends only on the image being non-null.
            if (image != null && !StringUtils.isEmpty(image.getUrl())) {
                ImageLoadingUtils.loadImageFromUrl(imageView, image.getUrl(), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP);
                // The accessibility description always takes the plain caption, even when the
                // displayed caption comes from the HTML one.
                imageView.setContentDescription(image.getCaption());
                imageView.setVisibility(View.VISIBLE);
                // The icon shows only together with a picture, and only for holders built with a
                // non-zero icon.
                mediaIconView.setVisibility(hasMediaIcon ? View.VISIBLE : View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                mediaIconView.setVisibility(View.GONE);
            }
            // The HTML caption wins when it is non-empty, else the plain caption is used. Example:
            // an empty HTML caption and a plain caption "Photo" give "Photo", which is still
            // passed through Html.fromHtml.
            String caption = image != null ? (!StringUtils.isEmpty(image.getHtmlCaption()) ? image.getHtmlCaption() : image.getCaption()) : null;
            if (!StringUtils.isEmpty(caption)) {
                captionTextView.setText(Html.fromHtml(caption, Html.FROM_HTML_MODE_COMPACT));
                captionTextView.setVisibility(View.VISIBLE);
            } else {
                captionTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        headlineTextView.setTextSizeWithZoom(zoomLevel);
        titleTextView.setTextSizeWithZoom(zoomLevel);
        // Only the three texts follow the zoom; the image and icon keep their size.
        captionTextView.setTextSizeWithZoom(zoomLevel);
    }

    @Override
    public void onClick(View v) {
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnHeaderImage();
        }
    }
}
