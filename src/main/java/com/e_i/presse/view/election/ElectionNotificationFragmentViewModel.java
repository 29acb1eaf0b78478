/*
 * Feeds the election-notification screen with the user's subscribed towns and the election
 * configuration, and removes subscriptions. The constructor relays the repository's subscription
 * list through a mediator, skipping nulls. It also starts a one-time read of the global
 * configuration: after the first final value the source is detached, and only on success is the
 * nested election configuration published, wrapped as a success. removeAndUnsubscribeTown edits
 * the repository's current list and passes the change to analytics, OneSignal, Batch and storage,
 * in that order. The Factory supplies both repositories from the application.
 */
package com.e_i.presse.view.election;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;

import java.util.List;

class ElectionNotificationFragmentViewModel extends ViewModel {

    private ElectionRepository electionRepository;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private MediatorLiveData<List<ElectionSubscription>> selectedCityListLiveData;
    private MediatorLiveData<ResourceBase<ElectionConfiguration>> electionConfigurationLiveData;
    /**
     * Kept as a field so onCleared can detach it from the mediator.
     */
    private LiveData<List<ElectionSubscription>> cityListLiveData;


    public ElectionNotificationFragmentViewModel(ElectionRepository electionRepository,
                                                 GlobalConfigurationRepository globalConfigurationRepository) {
        this.electionRepository = electionRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        selectedCityListLiveData = new MediatorLiveData<>();
        electionConfigurationLiveData = new MediatorLiveData<>();
        cityListLiveData = electionRepository.getSubscriptionList();
        selectedCityListLiveData.addSource(cityListLiveData, new Observer<List<ElectionSubscription>>() {
            @Override
            public void onChanged(@Nullable List<ElectionSubscription> electionSubscriptions) {
                if(electionSubscriptions != null) {
                    // postValue hands the list to the main thread asynchronously; if several lists
                    // are posted before dispatch, only the last one is delivered.
                    selectedCityListLiveData.postValue(electionSubscriptions);
                }
            }
        });
        handleElectionConfiguration();
    }

    private void handleElectionConfiguration() {
        LiveData<ResourceBase<GlobalConfiguration>> configurationLiveData = globalConfigurationRepository.getLiveData();
        electionConfigurationLiveData.addSource(configurationLiveData, resourceBase -> {
            if(resourceBase != null && resourceBase.isFinal()) {
                // Detached on the first final value, so later configuration refreshes do not reach
                // this screen. A final failure posts nothing, and observers then receive no
                // configuration value.
                electionConfigurationLiveData.removeSource(configurationLiveData);
                if(resourceBase.isSuccess() && resourceBase.getData() != null) {
                    // If the global configuration has no election part, observers get a success
                    // with null data, which the fragment treats as a reason to go back.
                    electionConfigurationLiveData.postValue(new ResourceSuccess<>(resourceBase.getData().getElectionConfiguration()));
                }
            }
        });
    }

    public LiveData<ResourceBase<ElectionConfiguration>> getElectionConfiguration() {
        return electionConfigurationLiveData;
    }

    /**
     * Example: with towns [A, B, C] and position 1, B is removed, leaving [A, C] to be saved and
     * re-registered; position -1 or 3 does nothing. The list returned by getSubscriptionListValue
     * is modified directly.
     */
    public void removeAndUnsubscribeTown(int position) {
        List<ElectionSubscription> list = electionRepository.getSubscriptionListValue();
        if (list != null && (position >= 0) && (position < list.size())) {
            ElectionSubscription electionSubscription = list.get(position);
            if(electionSubscription != null) {
                // remove(Object) deletes the first element equal to this one, which is the one at
                // position unless an earlier element is equal to it.
                list.remove(electionSubscription);
                AnalyticsHelper.INSTANCE.tagClickOnRemoveTown(electionSubscription.getName(), electionSubscription.getElectionKey());
                // updateSubscription with false returns the channel names to drop from OneSignal;
                // Batch is then registered with the towns that remain.
                List<String> channels = electionRepository.updateSubscription(electionSubscription, false);
                OneSignalHelper.INSTANCE.unsubscribeToElectionsChannels(channels);
                BatchHelper.INSTANCE.registerElectionChannels(list, true);
                electionRepository.saveCityList(list);
            }
        }
    }

    public LiveData<List<ElectionSubscription>> getSubscribedTowns() {
        return selectedCityListLiveData;
    }

    /**
     * Only the list source needs detaching here, because the configuration source removes itself
     * after its first final value.
     */
    @Override
    public void onCleared() {
        if(cityListLiveData != null) {
            selectedCityListLiveData.removeSource(cityListLiveData);
        }
        super.onCleared();
    }

    /**
     * Reads the repositories once, when the factory is built. create ignores modelClass and always
     * returns this view model through an unchecked cast.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ElectionRepository electionRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;

        public Factory(@NonNull BaseApplication application) {
            this.electionRepository = application.getElectionRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ElectionNotificationFragmentViewModel(electionRepository, globalConfigurationRepository);
        }
    }

}
