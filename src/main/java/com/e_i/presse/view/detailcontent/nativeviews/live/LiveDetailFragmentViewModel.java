/*
 * Builds the list items for a live article and reloads it on request. refreshContent fetches the
 * content by its relative URL and temporarily attaches that LiveData as a source of
 * nativeItemListLiveData. On a final successful result it replaces content and calls
 * displayContent. Every non-null resource is also posted to contentLiveData, which the fragment
 * observes to drive its polling. addSpecificityOfContent appends a place-and-time item, a score
 * item for match lives, and one item per instant, with a GAM ad before the first instant when ads
 * are allowed. The item classes compare the fields their views show.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.MatchLive;
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant;
import com.e_i.presse.businessmodel.editorial.content.live.Team;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.util.Date;
import java.util.List;
import java.util.Objects;

class LiveDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

    /**
     * Separate from the item list, so the fragment can react to reload results without observing
     * list changes.
     */
    private final MutableLiveData<ResourceBase<ContentBase>> contentLiveData;

    private LiveDetailFragmentViewModel(final ContentRepository contentRepository, final ZoomRepository zoomRepository,
                                        final Live content, final List<ContentLight> contentList, final ReadLaterHelper readLaterHelper,
                                        final UserRepository userRepository,
                                        final GlobalConfigurationRepository globalConfigurationRepository,
                                        final UserCapabilitiesHelper userCapabilitiesHelper,
                                        final SuggestionHelper suggestionHelper, UserPath userPath) {
        super(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, userPath, false);
        this.contentLiveData = new MutableLiveData<>();
    }

    public LiveData<ResourceBase<ContentBase>> getContentLiveData() {
        return contentLiveData;
    }

    public void refreshContent(boolean isUserAuthenticated) {
        // With null content nothing is fetched or posted, so the fragment's reload loop stops.
        if (content != null) {
            final LiveData<ResourceBase<ContentBase>> liveData = contentRepository.getContent(content.getRelativeUrl());
            // Attaching the request as a source means it is observed only while
            // nativeItemListLiveData has active observers.
            nativeItemListLiveData.addSource(liveData, new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable final ResourceBase<ContentBase> contentBaseResource) {
                    if (contentBaseResource != null) {

                        if (contentBaseResource.isFinal()) {
                            // The source is detached once final, so a later refresh starts from a
                            // fresh request and this observer stops receiving updates.
                            nativeItemListLiveData.removeSource(liveData);

                            if (contentBaseResource.isSuccess()) {
                                // Content is replaced only on success. A failed reload keeps the
                                // previous content, which the fragment then uses to decide whether
                                // to reschedule.
                                content = contentBaseResource.getData();
                                displayContent();
                            }
                        }

                        // postValue delivers on the main thread and may drop earlier pending
                        // values. The final resource is posted last, after content is updated, so
                        // the fragment still sees it.
                        contentLiveData.postValue(contentBaseResource);
                    }
                }
            });
        }
    }

    /**
     * Targeting is derived from the content currently held, so after a refresh it reflects the
     * reloaded article.
     */
    private AdTargeting getAdTargetingForFirstPosition() {
        final ContentBase content = getContent();
        return AdHelper.INSTANCE.getTargetingForFirstAdOfContent(content);
    }

    @Override
    public boolean mustDisplayPartnerAds() {
        return false;
    }

    private Team getInstantTeam(final LiveInstant liveInstant, final MatchLive matchLive) {
        // Any team type other than LOCAL or VISITOR yields null, and the instant is then shown
        // without a team.
        if (liveInstant.getTeam() == LiveInstant.TeamType.LOCAL) {
            return matchLive.getLocalTeam();
        } else if (liveInstant.getTeam() == LiveInstant.TeamType.VISITOR) {
            return matchLive.getVisitorTeam();
        }
        return null;
    }

    @Override
    public void addSpecificityOfContent(final List<NativeContentDetailFragmentViewModel.NativeItem> fullList) {
        // The held content must be a Live, since the place-and-time item and the instant loop both
        // read Live fields.
        final Live content = (Live) getContent();

        fullList.add(new PlaceAndTimeItem(content));

        if (content instanceof MatchLive) {
            final MatchLive matchLive = (MatchLive) content;
            fullList.add(new ScoreItem(matchLive));
        }

        // Instants are appended in list order. An empty or null instant list adds nothing beyond
        // the place-and-time item and any score item.
        if (content.getInstants() != null && content.getInstants().size() > 0) {
            int instantPosition = 0;
            final int adSpacing = SessionData.getAdSpacing().getAdSpacingInLive();
            int adCount = 1;
            final boolean isMatchLive = content instanceof MatchLive;
            final int size = content.getInstants().size();

            for (int i = 0; i < size; i++) {
                final LiveInstant liveInstant = content.getInstants().get(i);

                if (content.getShouldAdsBeDisplayed() && shouldGamAdsBeDisplayed) {

                    // Only one ad is ever added. For example, with adSpacing 5, i=0 matches and
                    // adds the ad (adCount 1 → 2, instantPosition 0 → 5); i=5 then matches but
                    // adCount is 2, so only the counters advance.
                    if (instantPosition == i) {

                        if (adCount == 1) {
                            fullList.add(new AdItem(getAdTargetingForFirstPosition()));
                        }

                        instantPosition += adSpacing;
                        adCount += 1;
                    }

                }

                // isFirst and isLast come from the loop index, so a single instant is both first
                // and last. Instants of non-match lives get a null team.
                final InstantItem instantItem = new InstantItem(liveInstant, isMatchLive ? getInstantTeam(liveInstant, (MatchLive) content) : null, i == 0, i == (size - 1));
                fullList.add(instantItem);

            }
        }
    }

    /**
     * Snapshot of the start date and location taken when the list is built. Either may be null,
     * and the view holder hides the matching views in that case.
     */
    public static class PlaceAndTimeItem extends NativeItem {
        final Date startDate;
        final String location;


        public PlaceAndTimeItem(final Live content) {
            startDate = content.getStartDate();
            location = content.getLocation();
        }

        @Override
        public boolean areContentsTheSame(final NativeItem newItem) {
            if (newItem instanceof PlaceAndTimeItem) {
                final PlaceAndTimeItem liveItem = (PlaceAndTimeItem) newItem;
                // Objects.equals treats two null dates or two null locations as equal. The base
                // comparison must also hold.
                return Objects.equals(startDate, liveItem.startDate) && Objects.equals(location, liveItem.location) && super.areContentsTheSame(liveItem);
            }
            return super.areContentsTheSame(newItem);
        }


    }

    /**
     * Snapshot of both teams, their scores and the live state. For volleyball, global points
     * become the main score and current points the round score. Other sports use current points as
     * the main score with round scores fixed at 0.
     */
    public static class ScoreItem extends LiveItem {

        final int currentScoreLocal;
        final int currentScoreVisitor;
        final int currentRoundScoreLocal;
        final int currentRoundScoreVisitor;
        final Team localTeam;
        final Team visitorTeam;
        final boolean isVolleyBallMatch;
        final Live.LiveState state;

        /**
         * Both teams must be non-null here, because their points are read directly; a missing team
         * throws NullPointerException.
         */
        private ScoreItem(final MatchLive matchLive) {
            localTeam = matchLive.getLocalTeam();
            visitorTeam = matchLive.getVisitorTeam();

            if (matchLive.getSportType() == MatchLive.SportType.VOLLEYBALL) {
                currentScoreLocal = matchLive.getLocalTeam().getGlobalPoints();
                currentScoreVisitor = matchLive.getVisitorTeam().getGlobalPoints();

                currentRoundScoreLocal = matchLive.getLocalTeam().getCurrentPoints();
                currentRoundScoreVisitor = matchLive.getVisitorTeam().getCurrentPoints();
                isVolleyBallMatch = true;
            } else {
                currentScoreLocal = matchLive.getLocalTeam().getCurrentPoints();
                currentScoreVisitor = matchLive.getVisitorTeam().getCurrentPoints();

                currentRoundScoreLocal = 0;
                currentRoundScoreVisitor = 0;
                isVolleyBallMatch = false;
            }

            state = matchLive.getState();

        }

        @Override
        public boolean areContentsTheSame(final LiveItem newItem) {
            if (newItem instanceof ScoreItem) {
                final ScoreItem scoreItem = (ScoreItem) newItem;

                // Any null team on either side makes this false. Otherwise both team names must be
                // equal.
                final boolean isTeamSame = ((localTeam != null) && (scoreItem.localTeam != null) && (visitorTeam != null) && (scoreItem.visitorTeam != null))
                        && (localTeam.getName().equals(scoreItem.localTeam.getName()) &&
                        (visitorTeam.getName().equals(scoreItem.visitorTeam.getName())));

                // Logos count as the same when this item's logos are both non-null and equal to
                // the new item's, or when both pairs are the same references. The reference check
                // covers two null logos.
                final boolean isTeamLogoSame = ((localTeam != null) && (visitorTeam != null) && (scoreItem.visitorTeam != null) && (scoreItem.localTeam != null))
                        &&
                        (((localTeam.getLogo() != null)
                                && (visitorTeam.getLogo() != null))
                                && ((localTeam.getLogo().equals(scoreItem.localTeam.getLogo())
                                && (visitorTeam.getLogo().equals(scoreItem.visitorTeam.getLogo()))))
                                || ((localTeam.getLogo() == scoreItem.localTeam.getLogo())
                                && (visitorTeam.getLogo() == scoreItem.visitorTeam.getLogo())));

                // Every score, the live state, the team names and the logos must all match. For
                // example, a visitor score changing from 1 to 2 makes the item differ.
                return isTeamSame && (currentScoreLocal == scoreItem.currentScoreLocal)
                        && (currentScoreVisitor == scoreItem.currentScoreVisitor)
                        && (currentRoundScoreLocal == scoreItem.currentRoundScoreLocal)
                        && (currentRoundScoreVisitor == scoreItem.currentRoundScoreVisitor) &&
                        (state == scoreItem.state)
                        && isTeamLogoSame;
            }

            return super.areContentsTheSame(newItem);
        }
    }

    /**
     * One instant row, carrying its resolved team and whether it is the first or last instant of
     * the list.
     */
    public static class InstantItem extends LiveItem {
        final LiveInstant liveInstant;
        final Team team;
        final boolean isFirst;
        final boolean isLast;

        private InstantItem(final LiveInstant liveInstant, final Team team, final boolean isFirst, final boolean isLast) {
            this.liveInstant = liveInstant;
            this.team = team;
            this.isFirst = isFirst;
            this.isLast = isLast;
        }


        @Override
        public boolean areContentsTheSame(final LiveItem newItem) {
            if (newItem instanceof InstantItem) {
                final InstantItem newTeamItem = (InstantItem) newItem;

                // Teams match when both names are equal or both teams are null.
                final boolean isTeamSame = ((team != null) && (newTeamItem.team != null)
                        && team.getName().equals(newTeamItem.team.getName()))
                        || ((team == null) && (newTeamItem.team == null));

                // This requires both teams to be non-null, so two instant items without a team
                // never compare as the same.
                final boolean isTeamLogoSame = ((team != null) && (newTeamItem.team != null))
                        && (((team.getLogo() != null)
                        && team.getLogo().equals(newTeamItem.team.getLogo()))
                        || team.getLogo() == newTeamItem.team.getLogo());

                // isFirst and isLast are part of the comparison. When a new instant is appended,
                // the previously last item now has isLast false and counts as changed.
                return (liveInstant.equals(newTeamItem.liveInstant)
                        && liveInstant.getText().equals(newTeamItem.liveInstant.getText())
                        && liveInstant.getTime().equals(newTeamItem.liveInstant.getTime())
                        && liveInstant.isHighLight() == newTeamItem.liveInstant.isHighLight()
                        && liveInstant.getTeam() == newTeamItem.liveInstant.getTeam()
                        && liveInstant.getType() == newTeamItem.liveInstant.getType()
                        && isTeamSame
                        && isTeamLogoSame
                        && isFirst == newTeamItem.isFirst
                        && isLast == newTeamItem.isLast);
            }
            return super.areContentsTheSame(newItem);
        }
    }


    /**
     * The private constructor lets only the nested item classes in this view model extend
     * LiveItem.
     */
    public static class LiveItem extends NativeItem {
        private LiveItem() {
        }

        /**
         * This overload takes a LiveItem and defers to the base comparison, so subclasses can
         * narrow their checks to live items.
         */
        public boolean areContentsTheSame(final LiveItem newItem) {
            return super.areContentsTheSame(newItem);
        }
    }

    /**
     * Pulls every dependency from the application when constructed and passes them on in create.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final ContentRepository contentRepository;
        @NonNull
        private final ZoomRepository zoomRepository;
        @NonNull
        private final ReadLaterHelper readLaterHelper;
        @NonNull
        private final Live content;

        private final List<ContentLight> contentList;

        private final UserRepository userRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;

        public Factory(@NonNull final BaseApplication application, @NonNull final Live content, final List<ContentLight> contentList, UserPath path) {
            this.contentRepository = application.getContentRepository();
            this.zoomRepository = application.getZoomRepository();
            this.readLaterHelper = application.getReadLaterHelper();
            this.content = content;
            this.contentList = contentList;
            this.userRepository = application.getUserRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.suggestionHelper = application.getSuggestionHelper();
            this.path = path;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
            // Whatever class is requested, a LiveDetailFragmentViewModel is returned through an
            // unchecked cast.
            return (T) new LiveDetailFragmentViewModel(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path);
        }
    }

    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        return false;
    }

    @Override
    public boolean shouldPositionAdInDefaultSlot() {
        return false;
    }
}
