/*
 * Backs the comment screen for one piece of content: the content itself, a paged list of its
 * comments, load states for the first and later pages, and the result of posting a comment. Each
 * output is a MediatorLiveData fed by repository or paging sources. Comment paging is wired only
 * when content is non-null: a CommentDataSource.Factory feeds a LivePagedListBuilder, and the
 * factory's current data source is switched to its initial and further load-state LiveData. The
 * current-user LiveData drives the content: the first user value publishes the passed content, and
 * later values reload it from ContentRepository. Load and send states are wrapped in Event
 * objects.
 */
package com.e_i.presse.view.comment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.CommentList;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.CommentDataSource;
import com.e_i.presse.repository.CommentRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ContentRepository;

class CommentFragmentViewModel extends ViewModel {

    /**
     * Used as both the initial load size and the page size, so the first request asks for 10
     * comments instead of the paging default of three pages.
     */
    private static final int COMMENTS_PER_PAGE = 10;

    // DATA

    private final CommentRepository commentRepository;

    private final ContentRepository contentRepository;

    /**
     * Result of sendComment, each state wrapped in its own Event.
     */
    private final MediatorLiveData<Event<ResourceBase<String>>> commentSentState;

    private final MediatorLiveData<ResourceBase<ContentBase>> contentLiveData;

    private final MediatorLiveData<PagedList<CommentDataSource.Item>> commentsLiveData;
    private final MediatorLiveData<Event<ResourceBase>> initialLoadStateLiveData;

    private final MediatorLiveData<Event<ResourceBase>> furtherLoadStateLiveData;

    /**
     * Replaced by the reloaded content after a final successful fetch in updateContent;
     * sendComment and the analytics tags read the latest value.
     */
    private ContentBase content;

    /**
     * Set from the user repository's LiveData; null until it first emits.
     */
    private User currentUser;

    /**
     * These four stay null when the view model is built without content.
     */
    private CommentDataSource.Factory dataSourceFactory;
    private LiveData<PagedList<CommentDataSource.Item>> pagedListLiveData;
    private LiveData<ResourceBase> initialLoadState;
    private LiveData<ResourceBase> furtherLoadState;

    public CommentFragmentViewModel(@NonNull CommentRepository commentRepository,
                                    @NonNull final UserRepository userRepository,
                                    @NonNull ContentRepository contentRepository,
                                    @NonNull AppExecutors appExecutors,
                                    @Nullable final ContentBase content) {
        this.commentRepository = commentRepository;
        this.contentRepository = contentRepository;
        this.content = content;

        contentLiveData = new MediatorLiveData<>();
        commentsLiveData = new MediatorLiveData<>();
        initialLoadStateLiveData = new MediatorLiveData<>();
        furtherLoadStateLiveData = new MediatorLiveData<>();
        commentSentState = new MediatorLiveData<>();

        // The user source stays attached for the view model's life. Its first value publishes the
        // passed content as a success without fetching it; each later value makes updateContent
        // fetch it again.
        contentLiveData.addSource(userRepository.getCurrentUser(), new Observer<User>() {
            @Override
            public void onChanged(@Nullable User user) {
                currentUser = user;
                if (contentLiveData.getValue() == null) {
                    contentLiveData.postValue(new ResourceSuccess<>(content));
                } else {
                    updateContent();
                }
            }
        });

        if (content != null) {
            // The authentication flag is read once here and fixed in the data-source factory.
            dataSourceFactory = new CommentDataSource.Factory(content.getKey(), SessionData.isUserAuthenticated(), commentRepository, appExecutors);

            // With placeholders off, the list size counts only the comments already loaded.
            PagedList.Config config = new PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setInitialLoadSizeHint(COMMENTS_PER_PAGE)
                    .setPageSize(COMMENTS_PER_PAGE)
                    .build();

            // Pages are fetched on appExecutors.pagingThread instead of the builder's default
            // background executor.
            pagedListLiveData = new LivePagedListBuilder<>(dataSourceFactory, config)
                    .setFetchExecutor(appExecutors.pagingThread)
                    .build();

            commentsLiveData.addSource(pagedListLiveData, new Observer<PagedList<CommentDataSource.Item>>() {
                @Override
                public void onChanged(@Nullable PagedList<CommentDataSource.Item> list) {
                    if (list != null) {
                        commentsLiveData.postValue(list);
                    }
                }
            });

            // When the factory's data-source LiveData emits a new source, switchMap moves the
            // observed state to that source's getInitialLoadState.
            initialLoadState = Transformations.switchMap(dataSourceFactory.getDataSource(),
                    new Function1<PageKeyedDataSourceBase<CommentDataSource.Item, CommentList>,
                            LiveData<ResourceBase>>() {
                        @Override
                        public LiveData<ResourceBase> invoke(PageKeyedDataSourceBase<CommentDataSource.Item, CommentList> input) {
                            return input.getInitialLoadState();
                        }
                    });

            initialLoadStateLiveData.addSource(initialLoadState, new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resourceBase) {
                    // Each state, null included, is wrapped in a new Event before posting.
                    initialLoadStateLiveData.postValue(new Event<ResourceBase>(resourceBase));
                }
            });

            // Same switch as above, for the state of pages after the first.
            furtherLoadState = Transformations
                    .switchMap(dataSourceFactory.getDataSource(), new Function1<PageKeyedDataSourceBase<CommentDataSource.Item, CommentList>, LiveData<ResourceBase>>() {
                        @Override
                        public LiveData<ResourceBase> invoke(PageKeyedDataSourceBase<CommentDataSource.Item, CommentList> input) {
                            return input.getFurtherLoadState();
                        }
                    });

            furtherLoadStateLiveData.addSource(furtherLoadState, new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resourceBase) {
                    furtherLoadStateLiveData.postValue(new Event<ResourceBase>(resourceBase));
                }
            });
        }
    }

    private void updateContent() {
        if (content != null) {
            // Each call starts a new fetch by relative URL; that source removes itself on its
            // first final resource.
            final LiveData<ResourceBase<ContentBase>> sourceLiveData = contentRepository.getContent(content.getRelativeUrl());
            contentLiveData.addSource(sourceLiveData, new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> contentBaseResourceBase) {
                    if (contentBaseResourceBase != null) {
                        // Only a final successful resource with data replaces content; loading and
                        // failed resources are still posted to contentLiveData.
                        if (contentBaseResourceBase.isFinal()) {
                            contentLiveData.removeSource(sourceLiveData);
                            if (contentBaseResourceBase.isSuccess() && contentBaseResourceBase.getData() != null) {
                                content = contentBaseResourceBase.getData();
                            }
                        }
                        contentLiveData.postValue(contentBaseResourceBase);
                    }
                }
            });
        }
    }

    public LiveData<Event<ResourceBase<String>>> getCommentSentState() {
        return commentSentState;
    }

    public LiveData<PagedList<CommentDataSource.Item>> getComments() {
        return commentsLiveData;
    }

    public LiveData<ResourceBase<ContentBase>> getContent() {
        return contentLiveData;
    }

    public LiveData<Event<ResourceBase>> getFurtherLoadStateLiveData() {
        return furtherLoadStateLiveData;
    }

    public LiveData<Event<ResourceBase>> getInitialLoadStateLiveData() {
        return initialLoadStateLiveData;
    }

    public User getUser() {
        return currentUser;
    }

    @Override
    public void onCleared() {
        // Detaches the three paging sources, which exist only when the view model was built with
        // content.
        if (commentsLiveData != null && pagedListLiveData != null)
            commentsLiveData.removeSource(pagedListLiveData);
        if (initialLoadStateLiveData != null && initialLoadState != null)
            initialLoadStateLiveData.removeSource(initialLoadState);
        if (furtherLoadStateLiveData != null && furtherLoadState != null)
            furtherLoadStateLiveData.removeSource(furtherLoadState);
        super.onCleared();
    }

    public void refresh() {
        // Invalidating the current data source makes the paged-list LiveData build a new PagedList
        // from a fresh source, reloading from the first page.
        if (dataSourceFactory.getDataSource() != null && dataSourceFactory.getDataSource().getValue() != null) {
            ((PageKeyedDataSourceBase) dataSourceFactory.getDataSource().getValue()).invalidate();
        }
    }

    public void sendComment(String title, String comment) {
        // Nothing is sent, and commentSentState does not change, when the encoded key, the title
        // or the comment is empty.
        if (!StringUtils.isEmpty(content.getEncodedGsocKey()) && !StringUtils.isEmpty(title) && !StringUtils.isEmpty(comment)) {
            final LiveData<ResourceBase<String>> sourceLiveData = commentRepository.sendCommentForContent(content.getEncodedGsocKey(), title, comment);
            commentSentState.addSource(sourceLiveData, new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> stringResourceBase) {
                    if (stringResourceBase != null) {
                        // The send source is detached on its first non-loading resource, success
                        // or failure, and that resource is still posted.
                        if (!stringResourceBase.isLoading()) {
                            commentSentState.removeSource(sourceLiveData);
                        }
                        commentSentState.postValue(new Event<ResourceBase<String>>(stringResourceBase));
                    }
                }
            });
        }
    }

    public void tagClickOnCommentButton() {
        if (content != null)
            AnalyticsHelper.INSTANCE.tagClickOnAddCommentButton(content.getRelativeUrl(), content.getPianoAnalyticProperties());
    }

    public void tagCommentScreen() {
        AnalyticsHelper.INSTANCE.tagCommentScreen();
    }

    /**
     * Pulls the repositories and executors from BaseApplication at construction; create ignores
     * the requested class and always builds a CommentFragmentViewModel.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        // COMPONENTS

        private final CommentRepository commentRepository;

        private final UserRepository userRepository;

        private final ContentRepository contentRepository;

        private final AppExecutors appExecutors;

        // DATA

        private final ContentBase content;

        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content) {
            this.commentRepository = application.getCommentRepository();
            this.userRepository = application.getUserRepository();
            this.contentRepository = application.getContentRepository();
            this.appExecutors = application.getAppExecutors();
            this.content = content;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new CommentFragmentViewModel(commentRepository,
                    userRepository,
                    contentRepository,
                    appExecutors,
                    content);
        }
    }
}
