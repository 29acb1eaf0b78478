/*
 * Backs a screen that lists the sub-towns of one election town, each paired with whether the user
 * already subscribes to it. The constructor builds that list once, from the town and from the
 * repository's subscription list at that moment. It also watches the global configuration until
 * its first final result, keeping the election configuration and republishing it through a
 * LiveData. addAndSubscribeTown uses the stored configuration's key to build a subscription, adds
 * it to the repository's list if absent, tags analytics, registers notification channels and saves
 * the list.
 */
package com.e_i.presse.view.election;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubTown;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.ElectionTown;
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

class ElectionSubTownFragmentViewModel extends ViewModel {
    private ElectionRepository electionRepository;

    /**
     * Set asynchronously by handleElectionConfiguration. Until then it stays null, and
     * addAndSubscribeTown falls back to an empty election key.
     */
    private ElectionConfiguration electionConfiguration;
    private ElectionTown electionTown;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private MediatorLiveData<ElectionConfiguration> electionConfigurationLiveData;
    /**
     * Starts empty and is replaced only in the constructor, when the town has sub-towns;
     * getTownShipList returns this same list.
     */
    private List<SubTownItem> subTownItemList;

    public ElectionSubTownFragmentViewModel(@NonNull final ElectionRepository repository,
                                            @NonNull final GlobalConfigurationRepository globalConfigurationRepository,
                                            ElectionTown town) {
        this.electionRepository = repository;
        this.globalConfigurationRepository = globalConfigurationRepository;

        electionTown = town;
        subTownItemList = new ArrayList<>();
        electionConfigurationLiveData = new MediatorLiveData<>();
        handleElectionConfiguration();

        // A null town, or one without sub-towns, leaves the list empty.
        if (town != null && !town.getSubTownList().isEmpty()) {
            subTownItemList = changeObjectToViewObject(town.getSubTownList());
        }
    }

    //List for adapter
    private List<SubTownItem> changeObjectToViewObject(List<ElectionSubTown> list) {
        // The subscription list is read once for the whole pass. Null entries in the input are
        // skipped, so the result can be shorter than the input, and a null or empty input gives an
        // empty list.
        List<SubTownItem> elementsList = new ArrayList<>();

        List<ElectionSubscription> subscriptionList = electionRepository.getSubscriptionListValue();

        if (list != null && !list.isEmpty()) {
            for (ElectionSubTown subTown : list) {
                if (subTown != null) {

                    elementsList.add(new SubTownItem(
                            subTown,
                            ElectionUtils.subscriptionListContainsKey(subscriptionList, subTown.getKey()))

                    );
                }
            }
        }
        return elementsList;
    }

    private void handleElectionConfiguration() {
        final LiveData<ResourceBase<GlobalConfiguration>> data = globalConfigurationRepository.getLiveData();

        // MediatorLiveData observes its sources only while it has active observers, so the
        // configuration is stored only once something observes getElectionConfigurationLiveData.
        electionConfigurationLiveData.addSource(
                data,
                globalConfigurationResourceBase -> {
                    // Non-final resources are ignored. The first final one detaches the source, so
                    // later global configuration updates never reach this mediator.
                    if (globalConfigurationResourceBase != null
                            && globalConfigurationResourceBase.isFinal()) {

                        electionConfigurationLiveData.removeSource(data);

                        // A final failure or missing data leaves electionConfiguration null and
                        // posts nothing.
                        if (globalConfigurationResourceBase.isSuccess()
                                && globalConfigurationResourceBase.getData() != null) {

                            // The field is assigned before postValue, whose delivery happens later
                            // on the main thread, so addAndSubscribeTown can read it straight
                            // away.
                            electionConfiguration = globalConfigurationResourceBase.getData().getElectionConfiguration();

                            electionConfigurationLiveData.postValue(globalConfigurationResourceBase.getData().getElectionConfiguration());
                        }
                    }}
        );
    }

    public void addAndSubscribeTown(final ElectionSubTown electionSubTown) {
        //Create new election subscription:
        ElectionSubscription electionSubscription = new ElectionSubscription(
                electionSubTown.getKey(),
                electionSubTown.getName(),
                electionConfiguration != null ? electionConfiguration.getKey() : "",
                electionSubTown.getTargets()
        );

        List<ElectionSubscription> subscriptionList = electionRepository.getSubscriptionListValue();

        // With no subscription list, nothing happens: no analytics, no channel registration, no
        // save.
        if (subscriptionList != null) {
            // Relies on ElectionSubscription.equals to avoid duplicates. A repeated subscription
            // still triggers analytics, channel updates and the save.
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
            // OneSignal gets only the channels returned for this one subscription, while Batch
            // gets the whole subscription list.
            BatchHelper.INSTANCE.registerElectionChannels(subscriptionList, true);

            // The list was changed in place above, so saving it stores the added entry.
            electionRepository.saveCityList(subscriptionList);
        }
    }

    public MediatorLiveData<ElectionConfiguration> getElectionConfigurationLiveData() {
        return electionConfigurationLiveData;
    }

    public ElectionTown getElectionTown() {
        return electionTown;
    }

    public List<SubTownItem> getTownShipList() {
        return subTownItemList;
    }

    /**
     * Pairs a sub-town with its subscribed flag for the adapter.
     */
    public static class SubTownItem {
        ElectionSubTown electionSubTown;
        boolean isSelected;

        public SubTownItem(ElectionSubTown electionSubTown, boolean isSelected) {
            this.electionSubTown = electionSubTown;
            this.isSelected = isSelected;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof SubTownItem) {
                // Both the sub-town and the flag must match, so the same sub-town with a different
                // flag counts as a different item.
                return (electionSubTown.equals(((SubTownItem) obj).electionSubTown)
                        && isSelected == ((SubTownItem) obj).isSelected);
            } else {
                // For any other type this is Object identity, which is false here.
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            // Matches equals: for a sub-town hash of 10 this gives 311 when selected and 310 when
            // not.
            return 31 * electionSubTown.hashCode() + (isSelected ? 1 : 0);
        }
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        @NonNull
        private final ElectionRepository electionRepository;
        @NonNull
        private final GlobalConfigurationRepository globalConfigurationRepository;
        @NonNull
        private final ElectionTown electionTown;

        public Factory(@NonNull BaseApplication application, ElectionTown town) {
            electionTown = town;
            electionRepository = application.getElectionRepository();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored; every call builds this view model for the town the factory
            // was given.
            return (T) new ElectionSubTownFragmentViewModel(electionRepository, globalConfigurationRepository, electionTown);
        }
    }
}
