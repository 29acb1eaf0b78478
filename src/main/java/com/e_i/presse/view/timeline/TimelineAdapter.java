/*
 * Renders a timeline that mixes content rows and date separator rows, each with its own view
 * holder and layout. It is built on ListAdapter, which diffs each submitted list with
 * ContentUtils.DIFF_CALLBACK. getItemViewType maps ContentItem to the content type and every other
 * item to the separator type, and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder binds only when the item and the holder are of matching kinds. Content rows
 * show a time and a composed title, and are dimmed once read. Row clicks go to a weakly held
 * TimelineAdapterListener.
 */
package com.e_i.presse.view.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.contenthistory.HistoryState;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.utils.ContentUtils;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.ei.EIApplication;

import java.lang.ref.WeakReference;
import java.util.Date;

class TimelineAdapter extends ListAdapter<ItemBase, RecyclerView.ViewHolder> {
    private static final int CONTENT_TYPE = 0;
    private static final int SEPARATOR_TYPE = 1;

    /**
     * Shows a day label above a group of timeline rows.
     */
    public static class SeparatorTimelineCellViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;

        public static SeparatorTimelineCellViewHolder newInstance(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.timeline_separator_item_layout, parent, false);
            return new SeparatorTimelineCellViewHolder(view);
        }

        public SeparatorTimelineCellViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date_textview);
        }

        /**
         * Today is taken from new Date() at bind time, so labels depend on when the row is bound.
         * For example, a date one day before now shows the yesterday label, two days before shows
         * the day-before-yesterday label, and any other date uses DateToStringUtils. A null date
         * clears the text.
         */
        public void bind(Date date) {
            String dateText = "";
            if (date != null) {
                if (DateExtensionKt._isSameDay(date, DateExtensionKt._addDays(new Date(), -1))) {
                    dateText = itemView.getContext().getString(R.string.common_label_yesterday);
                } else if (DateExtensionKt._isSameDay(date, DateExtensionKt._addDays(new Date(), -2))) {
                    dateText = itemView.getContext().getString(R.string.common_label_day_before_yesterday);
                } else {
                    dateText = DateToStringUtils.getDateString(date);
                }
            }
            dateTextView.setText(dateText);
        }
    }

    public static class TimelineCellViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTextView;
        private TextView titleTextView;

        public static TimelineCellViewHolder newInstance(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.timeline_item_layout, parent, false);
            return new TimelineCellViewHolder(view);
        }

        public TimelineCellViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_textview);
            titleTextView = itemView.findViewById(R.id.title_textview);
        }

        /**
         * A null content leaves the previous text and colour in place on a recycled row.
         */
        public void bind(ContentLight content, HistoryState historyState) {
            if (content != null) {
                Date date = null;
                // The publication date is preferred, with the generic date as the fallback. If
                // both are null the time text is cleared.
                if (content.getPublicationDate() != null) {
                    date = content.getPublicationDate();
                } else {
                    date = content.getDate();
                }
                timeTextView.setText(date != null ? DateToStringUtils.getTimeString(date) : "");
                // A non-empty headline is upper-cased with the app locale and prefixed to the
                // title. For example, headline "sport" and title "Match" give "SPORT - Match",
                // while an empty headline gives just "Match".
                String title = (!StringUtils.isEmpty(content.getHeadline()) ? content.getHeadline().toUpperCase(EIApplication.getLocale()) + " - " : "") + content.getTitle();
                if (content.isRestrictedContent()) {
                    // Restricted content gets the subscribe drawable placed before the title.
                    TextExtensionsKt._setImageBeforeText(titleTextView, R.drawable.ic_subscribe, title, true);
                } else {
                    titleTextView.setText(title);
                }

                // The colour is set on every bind so that a recycled row does not keep a read
                // row's dimmed colour.
                int colorId = R.color.text;
                if (historyState == HistoryState.READ) {
                    colorId = R.color.text_medium;
                }
                titleTextView.setTextColor(ContextCompat.getColor(titleTextView.getContext(), colorId));
            }
        }
    }

    /**
     * Weak reference, so a click after the listener has gone is ignored.
     */
    private final WeakReference<TimelineAdapterListener> listenerReference;

    public TimelineAdapter(TimelineAdapterListener listener) {
        super(ContentUtils.DIFF_CALLBACK);
        listenerReference = new WeakReference<TimelineAdapterListener>(listener);
    }

    @Override
    public int getItemViewType(int position) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem) {
            return CONTENT_TYPE;
        } else {
            // Any item that is not a ContentItem, including a TimelineHeader, is treated as a
            // separator.
            return SEPARATOR_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ItemBase item = getItem(position);

        // Both checks must pass; if the item and holder kinds do not match, the row is left
        // unbound.
        if (item instanceof ContentItem && holder instanceof TimelineCellViewHolder) {
            final ContentLight content = ((ContentItem) item).getContent();
            HistoryState historyState = BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content);
            ((TimelineCellViewHolder)holder).bind(content, historyState);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerReference.get() != null) {
                        // Uses the adapter position at click time so that rows moved since binding
                        // report their current index.
                        listenerReference.get().userHasClickedOnItem(holder.getAdapterPosition());
                    }
                }
            });
        } else if (item instanceof TimelineHeader && holder instanceof SeparatorTimelineCellViewHolder) {
            ((SeparatorTimelineCellViewHolder)holder).bind(((TimelineHeader)item).getDate());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case SEPARATOR_TYPE:
                viewHolder = SeparatorTimelineCellViewHolder.newInstance(parent);
                break;
            // Unknown view types fall through to the content holder, so this method never returns
            // null.
            default:
            case CONTENT_TYPE:
                viewHolder = TimelineCellViewHolder.newInstance(parent);
                break;
        }

        return viewHolder;
    }
}
