/*
 * View model for a survey detail screen. It merges three sources into the shared native item list:
 * the stored vote for this content, the current user, and the result of any vote sent. The list
 * gets one survey item built from the survey content. Each source calls displayContent on change,
 * and addSpecificityOfContent then reads the latest voteEntity and user fields to decide whether
 * the user has voted and whether voting is blocked. A vote is sent through the repository; on
 * success it is stored locally, which in turn feeds the stored-vote source.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.storage.database.entity.SurveyVoteEntity;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SurveyDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

    /**
     * Immutable snapshot of a survey's state for one list row, so any change needs a new item,
     * which is then compared through areContentsTheSame.
     */
    public static class SurveyItem extends NativeItem {
        final boolean isOpened;
        final boolean isRestrictedToAuthenticatedUsers;
        final boolean shouldDisplayResults;
        final boolean hasAlreadyVoted;
        final int numberOfVotes;
        final List<OptionItem> options;

        private SurveyItem(boolean isOpened, boolean isRestrictedToAuthenticatedUsers, boolean shouldDisplayResults, boolean hasAlreadyVoted, int numberOfVotes, @NonNull List<OptionItem> options) {
            this.isOpened = isOpened;
            this.isRestrictedToAuthenticatedUsers = isRestrictedToAuthenticatedUsers;
            this.shouldDisplayResults = shouldDisplayResults;
            this.hasAlreadyVoted = hasAlreadyVoted;
            this.numberOfVotes = numberOfVotes;
            this.options = options;
        }

        @Override
        public boolean areContentsTheSame(NativeItem other) {
            if (other instanceof SurveyItem) {
                SurveyItem otherItem = (SurveyItem) other;
                if ((this.options.isEmpty() && otherItem.options.isEmpty()) || this.options.size() != otherItem.options.size())
                    return false;

                for (OptionItem otherOption : otherItem.options) {
                    if (!otherOption.equals(this.options.get(this.options.indexOf(otherOption))))
                        return false;
                }

                return isOpened == otherItem.isOpened
                        && isRestrictedToAuthenticatedUsers == otherItem.isRestrictedToAuthenticatedUsers
                        && shouldDisplayResults == otherItem.shouldDisplayResults
                        && options.size() == otherItem.options.size()
                        && numberOfVotes == otherItem.numberOfVotes
                        && hasAlreadyVoted == otherItem.hasAlreadyVoted;
            } else return super.areContentsTheSame(other);
        }
    }


    /**
     * Carries the result of the latest vote request; each request is attached as a temporary
     * source and detached once final.
     */
    private final MediatorLiveData<ResourceBase<String>> surveyVoteLiveData = new MediatorLiveData<>();
    /**
     * In the shown code this is set only from vote responses, so the fragment's loading view
     * tracks a vote in progress.
     */
    private final MutableLiveData<ResourceBase> initialLoadingState = new MutableLiveData<>();
    /**
     * Stored vote for this content; without content it is an empty MutableLiveData that never
     * emits.
     */
    private final LiveData<SurveyVoteEntity> votedSurveyLiveData;
    private final LiveData<com.e_i.presse.businessmodel.user.User> userLiveData;
    /**
     * Latest stored vote; a non-null value marks the survey as already voted.
     */
    private SurveyVoteEntity voteEntity;
    /**
     * Current user, or null when there is none; decides whether a survey restricted to
     * authenticated users blocks voting.
     */
    private com.e_i.presse.businessmodel.user.User user;
    private LiveData<SurveyVoteEntity> liveData;

    private SurveyDetailFragmentViewModel(
            ContentRepository contentRepository,
            ZoomRepository zoomRepository,
            UserRepository userRepository,
            GlobalConfigurationRepository globalConfigurationRepository,
            ContentBase content,
            List<ContentLight> contentList,
            ReadLaterHelper readLaterHelper,
            UserCapabilitiesHelper userCapabilitiesHelper,
            SuggestionHelper suggestionHelper,
            UserPath path
    ) {
        super(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path, false);
        votedSurveyLiveData = content != null ?
                contentRepository.getSurveyVoteForContent(content.getKey()) :
                new MutableLiveData<>();
        this.userLiveData = userRepository.getCurrentUser();

        // The sources that need the content key are registered only when content exists. The user
        // source is also inside this block, so without content the user is never tracked.
        if (content != null) {
            liveData = contentRepository.getSurveyVoteForContent(content.getKey());
            nativeItemListLiveData.addSource(liveData, new Observer<SurveyVoteEntity>() {
                @Override
                public void onChanged(@Nullable SurveyVoteEntity surveyVoteEntity) {
                    // Null emissions are ignored, so once a vote has been seen, voteEntity stays
                    // set for the life of this view model.
                    if (surveyVoteEntity != null) {
                        voteEntity = surveyVoteEntity;
                        displayContent();
                    }
                }
            });

            nativeItemListLiveData.addSource(surveyVoteLiveData, new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> resourceBase) {
                    // Only a final, successful vote response triggers a refresh; progress updates
                    // and failures leave the list unchanged.
                    if (resourceBase != null && resourceBase.isFinal()) {
                        if (resourceBase.isSuccess()) displayContent();
                    }
                }
            });

            nativeItemListLiveData.addSource(userLiveData, new Observer<User>() {
                @Override
                public void onChanged(@Nullable User user) {
                    // The user is stored even when null, so losing the user marks restricted
                    // surveys as blocked again.
                    SurveyDetailFragmentViewModel.this.user = user;
                    displayContent();
                }
            });
        }
        nativeItemListLiveData.addSource(votedSurveyLiveData, new Observer<SurveyVoteEntity>() {
            @Override
            public void onChanged(@Nullable SurveyVoteEntity surveyVoteEntity) {
                if (surveyVoteEntity != null) {
                    voteEntity = surveyVoteEntity;
                    displayContent();
                }
            }
        });
    }

    /**
     * Percentages are truncated, so they can add up to less than 100: an option with 3 of 8 votes
     * shows 37 (3 * 100 / 8 = 37.5). A zero total gives 0 for every option and avoids division by
     * zero. Null or empty input gives an empty list.
     */
    private List<OptionItem> convertOptions(List<SurveyOption> options) {
        List<OptionItem> optionItems = new ArrayList<>();
        if (options != null && options.size() > 0) {
            int totalVotes = getTotalNumberOfVotes();
            for (SurveyOption option : options)
                optionItems.add(new OptionItem(option, totalVotes == 0 ? 0 : (int) ((option.getNumberOfVotesReceived() * 100f) / totalVotes)));
        }
        return optionItems;
    }

    /**
     * Sums the votes received by every option when the content is a Survey; any other content, or
     * a survey without options, gives 0.
     */
    private int getTotalNumberOfVotes() {
        int totalVotes = 0;
        if (content != null && content instanceof Survey) {
            Survey survey = (Survey) content;
            if (survey.getOptions() != null && survey.getOptions().size() > 0) {
                for (SurveyOption option : survey.getOptions()) {
                    totalVotes = totalVotes + option.getNumberOfVotesReceived();
                }
            }
        }
        return totalVotes;
    }

    @Override
    public void addSpecificityOfContent(List<NativeItem> list) {
        if (getContent() != null && getContent() instanceof Survey) {
            Survey survey = ((Survey) getContent());
            // Voting counts as restricted only when the survey requires authentication and no user
            // is known.
            boolean restricted = survey.isRestrictedToAuthenticatedUsers() && user == null;
            // hasAlreadyVoted comes from the locally stored vote, not from the survey content, and
            // the total is recomputed from the options.
            list.add(new SurveyDetailFragmentViewModel.SurveyItem(
                    survey.isOpened(),
                    restricted,
                    survey.getShouldDisplayResults(),
                    voteEntity != null,
                    getTotalNumberOfVotes(),
                    convertOptions(survey.getOptions())
            )
            );
        }
    }

    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        return false;
    }

    @Override
    public boolean mustDisplayPartnerAds() {
        return false;
    }

    public LiveData<ResourceBase> getInitialLoadingState() {
        return initialLoadingState;
    }

    public LiveData<com.e_i.presse.businessmodel.user.User> getUser() {
        return userLiveData;
    }

    @Override
    public void onCleared() {
        // Detaches the sources added in the constructor before the base class clears; removeSource
        // on a source that was never added does nothing.
        if (this.liveData != null) nativeItemListLiveData.removeSource(liveData);
        if (this.votedSurveyLiveData != null) nativeItemListLiveData.removeSource(votedSurveyLiveData);
        if (this.surveyVoteLiveData != null) nativeItemListLiveData.removeSource(surveyVoteLiveData);
        super.onCleared();
    }


    /**
     * Only numberVote is sent to the server for the content key. The option's key is used only to
     * record the vote locally after success, and nothing is sent when the content or option is
     * null.
     */
    public void voteForSurvey(SurveyOption option, int numberVote) {
        if (this.content != null && option != null) {
            LiveData<ResourceBase<String>> liveData = contentRepository.sendSurveyVoteForContent(this.content.getKey(), numberVote);
            // Each vote attaches its request as a new source and detaches it on the first final
            // response, so finished requests do not stay attached.
            surveyVoteLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> resourceBase) {
                    if (resourceBase != null) {
                        if (resourceBase.isFinal())
                            surveyVoteLiveData.removeSource(liveData);
                        if (resourceBase.isSuccess())
                            contentRepository.setSurveyVoteForContent(new SurveyVoteEntity(content.getKey(), option.getKey(), new Date()));
                        // postValue lets this run from any thread; the constructor's observer on
                        // surveyVoteLiveData then refreshes the list on final success.
                        surveyVoteLiveData.postValue(resourceBase);
                    }
                    // Every response is also mirrored into the loading state the fragment
                    // observes, including non-final ones, so the loading view stays visible until
                    // a final response arrives.
                    initialLoadingState.postValue(resourceBase);
                }
            });
        }
    }

    /**
     * Collects the repositories and helpers from the application, plus the screen's content,
     * content list and user path, so that create can pass them to the private constructor.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ContentRepository contentRepository;
        private final ZoomRepository zoomRepository;
        private final UserRepository userRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final ReadLaterHelper readLaterHelper;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;

        public Factory(@NonNull BaseApplication baseApplication, @NonNull ContentBase content, List<ContentLight> contentList, UserPath path) {
            this.contentRepository = baseApplication.getContentRepository();
            zoomRepository = baseApplication.getZoomRepository();
            this.userRepository = baseApplication.getUserRepository();
            this.globalConfigurationRepository = baseApplication.getGlobalConfigurationRepository();
            this.readLaterHelper = baseApplication.getReadLaterHelper();
            this.content = content;
            this.contentList = contentList;
            this.userCapabilitiesHelper = baseApplication.getUserCapabilitiesHelper();
            this.suggestionHelper = baseApplication.getSuggestionHelper();
            this.path = path;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored: the factory always builds a survey view model and casts it
            // unchecked to the requested type.
            return (T) new SurveyDetailFragmentViewModel(contentRepository, zoomRepository, userRepository, globalConfigurationRepository, content, contentList, readLaterHelper, userCapabilitiesHelper, suggestionHelper, path);
        }
    }
}
