/*
 * Backs a town search screen. Searches use the stored election configuration's key, and their
 * results flow through one MediatorLiveData. They are then turned into adapter rows that split
 * each town description at the typed input and flag towns already fully subscribed. The
 * constructor attaches the global configuration to that same mediator until its first final
 * result, only to store the election configuration. searchCity does nothing until that
 * configuration is stored. addAndSubscribeTown subscribes to a town's first sub-town and updates
 * analytics, notification channels and the saved subscription list.
 */
package com.e_i.presse.view.election;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubTown;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.businessmodel.ElectionTownList;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.utils.ElectionUtils;

import java.util.ArrayList;
import java.util.List;

class ElectionTownSearchFragmentViewModel extends ViewModel {
    private ElectionRepository electionRepository;

    private ElectionConfiguration electionConfiguration;
    private String townName;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private MediatorLiveData<ResourceBase<ElectionTownList>> cityListLiveData;
    /**
     * Latest search source, kept so the next searchCity can detach it.
     */
    private LiveData<ResourceBase<ElectionTownList>> currentSearchSource;

    public ElectionTownSearchFragmentViewModel(ElectionRepository electionRepository,
                                               GlobalConfigurationRepository globalConfigurationRepository,
                                               String name) {
        this.electionRepository = electionRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        cityListLiveData = new MediatorLiveData<>();
        townName = name;

        handleElectionConfiguration();
    }

    private void handleElectionConfiguration() {
        final LiveData<ResourceBase<GlobalConfiguration>> data = globalConfigurationRepository.getLiveData();

        // The global configuration rides on cityListLiveData only to get observed. None of its
        // values are posted there, so observers of getSearchedCityList see only search results. It
        // is observed only while the mediator has active observers.
        cityListLiveData.addSource(
                data,
                globalConfigurationResourceBase -> {
                    if (globalConfigurationResourceBase != null
                            && globalConfigurationResourceBase.isFinal()) {

                        cityListLiveData.removeSource(data);

                        if (globalConfigurationResourceBase.isSuccess()
                                && globalConfigurationResourceBase.getData() != null) {

                            // A final failure leaves electionConfiguration null, which keeps
                            // searchCity from doing anything.
                            electionConfiguration = globalConfigurationResourceBase.getData().getElectionConfiguration();
                        }
                    }}
        );
    }

    public void addAndSubscribeTown(final ElectionTown city) {
        //Get first subTown:
        ElectionSubTown subTown = city.getSubTownList().get(0);
        //Create new election subscription:
        ElectionSubscription electionSubscription = new ElectionSubscription(
                subTown.getKey(),
                city.toStringWithNameFirst(),
                electionConfiguration != null ? electionConfiguration.getKey() : "",
                subTown.getTargets()
        );

        List<ElectionSubscription> subscriptionList = electionRepository.getSubscriptionListValue();

        if (subscriptionList != null) {
            // A duplicate is not added again, but analytics, channel registration and the save
            // still run.
            if (!subscriptionList.contains(electionSubscription)) {
                subscriptionList.add(electionSubscription);
            }

            //Force a new update in user profile and register local subscription
            AnalyticsHelper.INSTANCE.tagClickOnAddTown(
                    electionSubscription.getName(),
                    electionSubscription.getElectionKey()
            );

            List<String> fcmChannels = electionRepository.updateSubscription(electionSubscription, true);

            //Register for one signal and batch fcm channels
            OneSignalHelper.INSTANCE.subscribeToElectionChannel(fcmChannels);
            // OneSignal gets only the channels of this subscription, while Batch gets the whole
            // list.
            BatchHelper.INSTANCE.registerElectionChannels(subscriptionList, true);

            electionRepository.saveCityList(subscriptionList);
        }
    }

    //List for adapter
    public List<SearchedTown> changeTownListInObjectView(ElectionTownList list) {
        List<SearchedTown> elementsList = new ArrayList<>();

        List<ElectionSubscription> subscriptionList = electionRepository.getSubscriptionListValue();

        // A null list or one with no towns gives an empty result.
        if (list != null && !list.getTowns().isEmpty()) {
            String uncolored = list.getInput();
            // An all-digit input is treated as a postal code, so the description is built postal
            // code first; otherwise it is name first with œ and æ spelled out.
            boolean inputIsPostal = TextUtils.isDigitsOnly(uncolored);

            for (ElectionTown town : list.getTowns()) {
                if (town != null) {
                    String desc = inputIsPostal ? town.toStringWithPostalCodeFirst() : town.toStringWithNameFirst().replace("œ", "oe").replace("æ", "ae");
                    // Drops as many leading characters as the input has. For input "Par" and
                    // description "Paris (75000)" the remainder is "is (75000)". A description
                    // shorter than the input makes substring throw.
                    String uncoloredDesc = desc.substring(uncolored.length(), desc.length());
                    // Marked selected when the town has no sub-towns, or when every one of its
                    // sub-towns is in the subscription list.
                    elementsList.add(new SearchedTown((uncolored), uncoloredDesc, town, town.getSubTownList().isEmpty() || ElectionUtils.subscriptionListContainsAllSubTowns(subscriptionList, town.getSubTownList()))
                    );
                }
            }
        }
        return elementsList;
    }

    public ElectionConfiguration getElectionConfiguration() {
        return electionConfiguration;
    }

    public LiveData<ResourceBase<ElectionTownList>> getSearchedCityList() {
        return cityListLiveData;
    }

    public String getTownName() {
        return townName;
    }

    public void searchCity(String name) {

        // Before the configuration arrives, a search is dropped without posting anything.
        if (electionConfiguration != null) {
            final LiveData<ResourceBase<ElectionTownList>> data = electionRepository.getSearchedTowns(electionConfiguration.getKey(), name);

            // Each call adds its own source. A search keeps posting until it turns final, so the
            // previous search's source is removed and only the latest search feeds this LiveData.
            if (currentSearchSource != null) {
                cityListLiveData.removeSource(currentSearchSource);
            }
            currentSearchSource = data;
            cityListLiveData.addSource(data, new Observer<ResourceBase<ElectionTownList>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ElectionTownList> listResource) {

                    if (listResource != null) {
                        // A final resource detaches its source but is still posted below, so
                        // observers always receive the final state.
                        if (listResource.isFinal()) {
                            cityListLiveData.removeSource(data);
                        }

                        // Every non-null state is forwarded, non-final ones included, so observers
                        // also see results that are not yet final.
                        cityListLiveData.postValue(listResource);
                    }
                }
            });
        }
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        @NonNull
        private final ElectionRepository electionRepository;
        @NonNull
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final String townName;

        public Factory(@NonNull BaseApplication baseApplication, String name) {
            electionRepository = baseApplication.getElectionRepository();
            globalConfigurationRepository = baseApplication.getGlobalConfigurationRepository();
            townName = name;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored; the town name given to the factory becomes the initial
            // townName.
            return (T) new ElectionTownSearchFragmentViewModel(electionRepository, globalConfigurationRepository, townName);
        }
    }
}
