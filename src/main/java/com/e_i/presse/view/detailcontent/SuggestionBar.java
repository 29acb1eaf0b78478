/*
 * Horizontal bar that shows one suggested content with a thumbnail, an animated ongoing-live badge
 * and a styled title. setSuggestedContent stores the item and rebuilds the child views;
 * handleVisibility then slides and fades the bar in or out. Animations are ignored until content
 * is set and while one is already running. Alpha is reset to zero on attach, so the bar always
 * starts hidden.
 */
package com.e_i.presse.view.detailcontent;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.IntegerExtensionKt;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.contentlist.viewholder.TypefaceSpanFactory;
import com.e_i.presse.view.utils.ImageLoadingUtils;

public class SuggestionBar extends ConstraintLayout {
    private ContentLight suggestedContent;
    /**
     * Set while a show or hide animation runs and cleared in onAnimationEnd, so overlapping
     * requests are dropped.
     */
    private Boolean animationLock = false;

    private ImageView imageView;
    private TextView onGoingLiveTextView;
    private TextView titleTextView;

    public SuggestionBar(Context context) {
        this(context, null);
    }

    public SuggestionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    /**
     * Requires suggestedContent to be non-null; it is reached only from setSuggestedContent.
     */
    private void updateContentDisplay() {
        // The thumbnail shows only when the image has a non-empty URL, using the small-square
        // variant of that URL.
        if(suggestedContent.getImage() != null && !StringUtils.isEmpty(suggestedContent.getImage().getUrl())) {
            imageView.setVisibility(VISIBLE);
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForSmallSquareDisplay(suggestedContent.getImage().getUrl()), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setVisibility(GONE);
        }
        // The caption is set as description even when the image view is hidden.
        imageView.setContentDescription(suggestedContent.getImage() != null ? suggestedContent.getImage().getCaption() : null);

        if(onGoingLiveTextView != null) {
            // The badge icon is created and started on each update; the else branch removes it so
            // a reused bar keeps no running animation.
            if(suggestedContent.isOngoingLive()) {
                AnimatedVectorDrawableCompat animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(onGoingLiveTextView.getContext(), R.drawable.ic_ongoing_live);
                if(animatedVectorDrawableCompat != null) {
                    onGoingLiveTextView.setCompoundDrawablesWithIntrinsicBounds(animatedVectorDrawableCompat, null, null, null);
                    onGoingLiveTextView.setCompoundDrawablePadding(IntegerExtensionKt._toPixelFromSp(4, onGoingLiveTextView.getContext()));
                    onGoingLiveTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    animatedVectorDrawableCompat.start();
                }

                onGoingLiveTextView.setVisibility(VISIBLE);
            } else {
                onGoingLiveTextView.setVisibility(GONE);
                onGoingLiveTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        if(titleTextView != null) {
            SpannableString prefix = null;
            // For headline "Live" and title "Vote" the text becomes "Live. Vote  ", with "Live. "
            // in the main colour and bold.
            if (!StringUtils.isEmpty(suggestedContent.getHeadline())) {
                prefix = new SpannableString(suggestedContent.getHeadline() + ". ");

                Typeface typeface = ResourcesCompat.getFont(titleTextView.getContext(), R.font.merriweather_sans_extrabold);
                // A custom typeface span is used only from API 28; older versions or a missing
                // font fall back to a plain bold style.
                if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    prefix.setSpan(TypefaceSpanFactory.createTypefaceSpan(typeface), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    prefix.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                prefix.setSpan(new ForegroundColorSpan(ContextCompat.getColor(titleTextView.getContext(), R.color.main)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Two trailing spaces: the first separates the title from the icon slot that the
            // second provides.
            SpannableString spannableString = new SpannableString(suggestedContent.getTitle() + "  ");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(titleTextView.getContext(), R.color.text)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (suggestedContent.isRestrictedContent()) {
                Drawable drawable = ContextCompat.getDrawable(titleTextView.getContext(), R.drawable.ic_subscribe);
                if (drawable != null) {
                    int pixelFromDp = IntegerExtensionKt._toPixelFromDp(18, titleTextView.getContext());
                    // For the title "Vote" the text is "Vote  " and the icon spans index 5 to 6,
                    // the 18 dp square drawable drawn bottom-aligned.
                    drawable.setBounds(0, 0, pixelFromDp, pixelFromDp);
                    // The icon replaces the second trailing space of the title
                    spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), suggestedContent.getTitle().length() + 1, suggestedContent.getTitle().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (prefix != null) {
                spannableStringBuilder.append(prefix);
            }

            spannableStringBuilder.append(spannableString);

            titleTextView.setText(spannableStringBuilder);
        }
    }

    public ContentLight getSuggestedContent() {
        return suggestedContent;
    }

    public void handleVisibility(Boolean display) {
        // Animates only from the opposite end state: showing needs alpha exactly 0 and hiding
        // needs alpha exactly 1, so repeated calls in the same direction do nothing.
        if(suggestedContent != null && !animationLock && ((display && getAlpha() == 0f) || (!display && getAlpha() == 1f))) {
            animationLock = true;
            // Showing moves the bar up by its height less 2 pixels, so a 120 px bar goes to -118;
            // hiding returns it to 0, each over 200 ms.
            this.animate().setDuration(200)
                    .translationY(display ? -getHeight() + 2 : 0)
                    .alpha(display ? 1f : 0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationLock = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
        }
    }

    public void initializeLayout(Context context) {
        inflate(context, R.layout.suggestion_bar_layout, this);

        // At construction the bar has no parent, so getRootView() is the bar itself and these
        // lookups find the children just inflated into it.
        this.imageView = getRootView().findViewById(R.id.iv_image);
        this.onGoingLiveTextView = getRootView().findViewById(R.id.tv_ongoing_live);
        this.titleTextView = getRootView().findViewById(R.id.tv_title);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach hides the bar again, which makes the next handleVisibility(true) call
        // eligible to animate.
        setAlpha(0f);
    }

    public void setSuggestedContent(ContentLight suggestedContent) {
        this.suggestedContent = suggestedContent;
        updateContentDisplay();
    }
}
