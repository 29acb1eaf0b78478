/*
 * Binds a survey item into a status line, a vote count and a nested list of answers, and turns a
 * click on an answer into one vote request. bind derives canVote and showResults from the item's
 * flags. The answer adapter calls back into userHasClickedOnOption, which reads the canVote value
 * left by the last bind. The listener is held weakly, and a click is ignored once it has been
 * collected.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;

import java.lang.ref.WeakReference;

/**
 * The answers of a survey. An open survey the reader has not voted in takes a vote, unless it is
 * kept for logged-in readers and the reader is not logged in. Once voted, or when the survey is
 * closed, the results show if the survey shows them.
 */
class SurveyViewHolder extends NativeDefaultViewHolder implements OptionsAdapter.Listener {

    public interface Listener {
        void userHasClickedOnVoteForSurvey(SurveyOption option, int numberVote);
    }

    /**
     * Held weakly so the row does not keep its listener alive; each use checks get() for null
     * first.
     */
    private final WeakReference<Listener> listenerWeakReference;
    private final CustomTextView statusTextView;
    private final CustomTextView votesTextView;
    private final OptionsAdapter adapter = new OptionsAdapter(this);
    private final RecyclerView recyclerView;
    /**
     * Set by each bind and cleared by the first accepted click, so repeated taps before the next
     * bind send at most one vote.
     */
    private boolean canVote = false;

    private SurveyViewHolder(@NonNull View itemView, Listener listener) {
        super(itemView);
        listenerWeakReference = new WeakReference<>(listener);
        statusTextView = itemView.findViewById(R.id.survey_status);
        votesTextView = itemView.findViewById(R.id.survey_votes);
        recyclerView = itemView.findViewById(R.id.survey_options);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // With nested scrolling off, the answer list does not take scroll gestures from the list
        // that contains this row.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new SurveyViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.survey_layout), listener);
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        // Items of any other type leave every view as the previous bind set it.
        if (item instanceof SurveyDetailFragmentViewModel.SurveyItem) {
            SurveyDetailFragmentViewModel.SurveyItem surveyItem = (SurveyDetailFragmentViewModel.SurveyItem) item;
            // All three must hold: the survey is open, not yet voted in, and not restricted to
            // authenticated users.
            canVote = surveyItem.isOpened && !surveyItem.hasAlreadyVoted && !surveyItem.isRestrictedToAuthenticatedUsers;
            // Example: an open, unvoted survey restricted to authenticated users gives canVote
            // false, and (false || false) gives showResults false, so it shows neither a vote nor
            // results.
            boolean showResults = !canVote && (surveyItem.hasAlreadyVoted || !surveyItem.isOpened) && surveyItem.shouldDisplayResults;

            // Zero means no status. The checks run in order, so a closed survey reads as closed
            // even when the reader has voted in it.
            int status = 0;
            if (!surveyItem.isOpened) {
                status = R.string.survey_label_closed;
            } else if (surveyItem.hasAlreadyVoted) {
                status = R.string.survey_label_voted;
            } else if (surveyItem.isRestrictedToAuthenticatedUsers) {
                status = R.string.survey_label_login_required;
            }
            if (status != 0) {
                statusTextView.setText(status);
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.GONE);
            }

            // The count is both the plural selector and the format argument; the text is set even
            // when the label stays hidden.
            votesTextView.setText(itemView.getResources().getQuantityString(R.plurals.survey_label_number_of_votes, surveyItem.numberOfVotes, surveyItem.numberOfVotes));
            votesTextView.setVisibility(showResults ? View.VISIBLE : View.GONE);

            // Closed to this reader and without results to show, the answers are not listed.
            recyclerView.setVisibility(canVote || showResults ? View.VISIBLE : View.GONE);
            // handleZoomLevelChange resizes only the two labels, so the options get the zoom level
            // only through this call.
            adapter.setOptions(surveyItem.options, showResults, zoomLevel);
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        statusTextView.setTextSizeWithZoom(zoomLevel);
        votesTextView.setTextSizeWithZoom(zoomLevel);
    }

    @Override
    public void userHasClickedOnOption(OptionItem option) {
        // The flag is cleared before the callback, so a second tap before rebinding is ignored.
        // The number passed is the option's own getPosition, not its adapter position.
        if (canVote && listenerWeakReference.get() != null) {
            canVote = false;
            listenerWeakReference.get().userHasClickedOnVoteForSurvey(option.option, option.option.getPosition());
        }
    }
}
