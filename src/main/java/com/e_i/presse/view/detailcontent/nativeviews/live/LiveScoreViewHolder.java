/*
 * Fills the score block from LiveDetailFragmentViewModel.ScoreItem. bindTeam fills each side's
 * name and logo, the scores go through format strings, the set score row appears only for
 * volleyball, and getStateLabel maps the match state to a label. As in the other native holders,
 * bind runs the base binding first and touches the views only for a ScoreItem.
 * handleZoomLevelChange rescales every text view.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.live.Team;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.utils.ImageLoadingUtils;

/**
 * Score of a match live: both teams with their logo and score, the set score for volleyball, and
 * the state of the match.
 */
class LiveScoreViewHolder extends NativeDefaultViewHolder {

    private final CustomTextView localNameTextView;
    private final CustomTextView visitorNameTextView;
    private final ImageView localLogoView;
    private final ImageView visitorLogoView;
    private final CustomTextView scoreTextView;
    private final CustomTextView roundScoreTextView;
    private final CustomTextView stateTextView;

    private LiveScoreViewHolder(@NonNull View itemView) {
        super(itemView);
        localNameTextView = itemView.findViewById(R.id.score_local_name);
        visitorNameTextView = itemView.findViewById(R.id.score_visitor_name);
        localLogoView = itemView.findViewById(R.id.score_local_logo);
        visitorLogoView = itemView.findViewById(R.id.score_visitor_logo);
        scoreTextView = itemView.findViewById(R.id.score_textview);
        roundScoreTextView = itemView.findViewById(R.id.score_round_textview);
        stateTextView = itemView.findViewById(R.id.score_state_textview);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new LiveScoreViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_score_layout));
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);
        if (item instanceof LiveDetailFragmentViewModel.ScoreItem) {
            LiveDetailFragmentViewModel.ScoreItem scoreItem = (LiveDetailFragmentViewModel.ScoreItem) item;
            // Both sides use the same helper, so a missing team clears its name and hides its logo
            // in the same way.
            bindTeam(scoreItem.localTeam, localNameTextView, localLogoView);
            bindTeam(scoreItem.visitorTeam, visitorNameTextView, visitorLogoView);
            // Both scores are arguments to live_label_score, local first and visitor second.
            scoreTextView.setText(itemView.getContext().getString(R.string.live_label_score, scoreItem.currentScoreLocal, scoreItem.currentScoreVisitor));
            // The set score text is always filled; only its visibility depends on
            // isVolleyBallMatch.
            roundScoreTextView.setText(itemView.getContext().getString(R.string.live_label_round_score, scoreItem.currentRoundScoreLocal, scoreItem.currentRoundScoreVisitor));
            roundScoreTextView.setVisibility(scoreItem.isVolleyBallMatch ? View.VISIBLE : View.GONE);
            stateTextView.setText(getStateLabel(scoreItem.state));
        }
    }

    private void bindTeam(Team team, CustomTextView nameTextView, ImageView logoView) {
        // A null team sets null text, which clears the name left by a recycled row.
        nameTextView.setText(team != null ? team.getName() : null);
        if (team != null && !StringUtils.isEmpty(team.getLogo())) {
            ImageLoadingUtils.loadImageFromUrl(logoView, team.getLogo(), ImageView.ScaleType.FIT_CENTER);
            logoView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the logo's space, so both teams stay in place around the score.
            logoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any state other than ONGOING or ENDED, null included, gets the upcoming label.
     */
    private int getStateLabel(Live.LiveState state) {
        if (state == Live.LiveState.ONGOING) {
            return R.string.live_label_ongoing;
        } else if (state == Live.LiveState.ENDED) {
            return R.string.live_label_finished;
        }
        return R.string.live_label_upcoming;
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        // Only the text views follow the zoom; the logos keep their size.
        localNameTextView.setTextSizeWithZoom(zoomLevel);
        visitorNameTextView.setTextSizeWithZoom(zoomLevel);
        scoreTextView.setTextSizeWithZoom(zoomLevel);
        roundScoreTextView.setTextSizeWithZoom(zoomLevel);
        stateTextView.setTextSizeWithZoom(zoomLevel);
    }
}
