/*
 * Holds the state behind the search results screen: the current query and the paging data source
 * built for it. The Factory collects the repositories, read-later helper and executors from the
 * application and passes them, with the initial query, to the private constructor. The constructor
 * gives the base view model a data source factory for that query. searchContents either refreshes
 * an unchanged query or stores a new one and installs a data source factory for it.
 * callAnalyticsHelper tags the list screen only when a query is present.
 */
package com.e_i.presse.view.search;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.datasource.ContentsBySearchDataSource;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedContentListViewModelBase;

import java.util.ArrayList;
import java.util.List;

class SearchFragmentViewModel extends PagedContentListViewModelBase {
    /**
     * create ignores modelClass and always builds a SearchFragmentViewModel, hence the unchecked
     * cast.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ContentRepository contentRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final ReadLaterHelper readLaterHelper;
        private final AppExecutors appExecutors;
        private final String search;

        public Factory(@NonNull BaseApplication application, String search) {
            contentRepository = application.getContentRepository();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            readLaterHelper = application.getReadLaterHelper();
            appExecutors = application.getAppExecutors();
            this.search = search;
        }

        @SuppressWarnings("unchecked")
        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new SearchFragmentViewModel(contentRepository, globalConfigurationRepository, search, appExecutors, readLaterHelper);
        }
    }

    /**
     * Mutable: searchContents replaces it, and createDataSource and getSearch read the latest
     * value.
     */
    private String search;
    private AppExecutors appExecutors;
    private List<Integer> taggedFirstContentsOfPagePositions;

    private SearchFragmentViewModel(final ContentRepository contentRepository, GlobalConfigurationRepository globalConfigurationRepository, final String search, AppExecutors appExecutors, ReadLaterHelper readLaterHelper) {
        // The lambda checks authentication each time it runs, not once at construction, so each
        // data source factory it builds reflects the session state at that moment.
        super(contentRepository, v -> {
            return new ContentsBySearchDataSource.Factory(search, SessionData.isUserAuthenticated(), contentRepository, appExecutors);
        }, appExecutors, readLaterHelper, globalConfigurationRepository);
        this.search = search;
        this.appExecutors = appExecutors;
        taggedFirstContentsOfPagePositions = new ArrayList<>();
    }

    @Override
    public void callAnalyticsHelper(int pageNumber) {
        if (!StringUtils.isEmpty(search)) {
            AnalyticsHelper.INSTANCE.tagSearchListScreen(getPianoAnalyticProperties(), getDimensions());
        }
    }

    @Override
    public PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList> createDataSource() {
        // Uses the field rather than a captured value, so it follows the most recent query set by
        // searchContents.
        return new ContentsBySearchDataSource.Factory(search, SessionData.isUserAuthenticated(), contentRepository, appExecutors);
    }

    @Override
    public Integer getCacheDuration() {
        return null;
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public void tagContentOpening(ContentLight content, ContentType contentType) {
        // Content openings from search results are not tagged
    }

    public String getSearch() {
        return search;
    }

    public boolean hasPositionBeenTagged(int position) {
        // Boxes the position so that contains compares values through Integer.equals.
        return taggedFirstContentsOfPagePositions.contains(Integer.valueOf(position));
    }

    public void searchContents(final String newSearch) {
        // An empty query is ignored and keeps the current results.
        if (!StringUtils.isEmpty(newSearch)) {
            if (newSearch.equals(search)) {
                // For the same query the contents are refreshed with the manual flag set, rather
                // than a new data source being built.
                refreshContents(SessionData.isUserAuthenticated(), true);
            } else {
                // The field is updated before the new factory is installed so that
                // createDataSource and getSearch already return the new query.
                search = newSearch;
                setDataSourceFactory(v -> {
                    // Captures newSearch, so this factory keeps that query even if the field
                    // changes again later.
                    return new ContentsBySearchDataSource.Factory(newSearch, SessionData.isUserAuthenticated(), contentRepository, appExecutors);
                });
            }
        }
    }
}
