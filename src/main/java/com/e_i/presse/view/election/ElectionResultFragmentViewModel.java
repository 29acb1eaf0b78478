/*
 * Holds the state of the election results page: the URL to show, the election configuration taken
 * from the global configuration, and the outcome of each link the page opens. The constructor
 * attaches the global configuration LiveData once, keeps only the first final resource and stores
 * its election configuration. checkUrl hands that configuration, which is null if it has not
 * loaded yet, to the navigation helper. It then publishes the first non-null result wrapped in an
 * Event. Construction goes through Factory, which takes the repository and the navigation helper
 * from the application.
 */
package com.e_i.presse.view.election;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.NavigationHelper;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;

/**
 * The results page of the election and the analysis of the links clicked in it.
 */
class ElectionResultFragmentViewModel extends ViewModel {

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final NavigationHelper navigationHelper;
        private final String url;

        public Factory(@NonNull BaseApplication application, String url) {
            // The dependencies are read from the application when the factory is built, not when
            // create runs.
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            navigationHelper = application.getNavigationHelper();
            this.url = url;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ElectionResultFragmentViewModel(globalConfigurationRepository, navigationHelper, url);
        }
    }

    private final NavigationHelper navigationHelper;
    private final String url;
    private final MediatorLiveData<ElectionConfiguration> electionConfiguration = new MediatorLiveData<>();
    private final MediatorLiveData<Event<DeepLinkResult>> urlResult = new MediatorLiveData<>();

    private ElectionResultFragmentViewModel(GlobalConfigurationRepository globalConfigurationRepository,
                                            NavigationHelper navigationHelper, String url) {
        this.navigationHelper = navigationHelper;
        this.url = url;
        final LiveData<ResourceBase<GlobalConfiguration>> data = globalConfigurationRepository.getLiveData();
        // This is the only source ever added to electionConfiguration, and it is added once, in
        // the constructor.
        electionConfiguration.addSource(data, resource -> {
            if (resource != null && resource.isFinal()) {
                // Detached on the first final resource, so later global configuration updates do
                // not change the stored election configuration.
                electionConfiguration.removeSource(data);
                if (resource.isSuccess() && resource.getData() != null) {
                    // A failed or empty load sets nothing, and getElectionConfiguration then stays
                    // without a value.
                    electionConfiguration.setValue(resource.getData().getElectionConfiguration());
                }
            }
        });
    }

    /** Resolves a link of the page: an election page stays in the web view, the rest opens its screen. */
    public void checkUrl(String link) {
        // The configuration is read at call time; a link clicked before the global configuration
        // has loaded is analysed with null.
        final LiveData<DeepLinkResult> result = navigationHelper.analyzeLink(link, null, null, electionConfiguration.getValue());
        urlResult.addSource(result, deepLinkResult -> {
            if (deepLinkResult != null) {
                // A null result is skipped and the source stays attached until a non-null one
                // arrives. It is then removed, so each analysed link publishes once.
                urlResult.removeSource(result);
                // A new Event wraps each result, one per analysed link.
                urlResult.setValue(new Event<>(deepLinkResult));
            }
        });
    }

    public LiveData<ElectionConfiguration> getElectionConfiguration() {
        return electionConfiguration;
    }

    public String getUrl() {
        return url;
    }

    public LiveData<Event<DeepLinkResult>> getUrlResult() {
        return urlResult;
    }

    public void tagElectionResultScreen() {
        AnalyticsHelper.INSTANCE.tagElectionResultScreen();
    }
}
