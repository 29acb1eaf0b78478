package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.businessmodel.ElectionSubscription
import com.e_i.presse.businessmodel.ElectionTownList
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.ElectionPromotionStorage
import com.e_i.presse.storage.preferences.ElectionSubscriptionStorage
import com.e_i.presse.webservice.election.ElectionTownsWebservice

/** The towns whose election results the user follows, and the last election pop-up shown. */
class ElectionRepository(
    appExecutors: AppExecutors,
    private val electionSubscriptionStorage: ElectionSubscriptionStorage,
    private val electionPromotionStorage: ElectionPromotionStorage
) : RepositoryBase(appExecutors) {
    private val subscriptionListLiveData = MutableLiveData<List<ElectionSubscription>>(subscriptionListValue)

    /** The followed towns, posted again on each save. */
    val subscriptionList: LiveData<List<ElectionSubscription>>
        get() = subscriptionListLiveData

    /** A copy of the followed towns that the caller may change and save. */
    val subscriptionListValue: MutableList<ElectionSubscription>
        get() = electionSubscriptionStorage.loadFromStorageSynchronized()?.toMutableList() ?: mutableListOf()

    fun saveCityList(subscriptions: List<ElectionSubscription>) {
        electionSubscriptionStorage.saveToStorage(subscriptions)
        subscriptionListLiveData.postValue(subscriptions)
    }

    /** The notification channels of the town, to subscribe to or to leave. */
    fun updateSubscription(subscription: ElectionSubscription, subscribe: Boolean): List<String> = subscription.channelList

    /** The notification channels of the towns, to subscribe to or to leave. */
    fun updateSubscription(subscriptions: List<ElectionSubscription>, subscribe: Boolean): List<String> =
        subscriptions.flatMap { it.channelList }

    /** Forgets the towns followed for another election than the configured one. */
    fun keepSubscriptionsOf(electionConfiguration: ElectionConfiguration?) {
        val subscriptions = subscriptionListValue
        if (subscriptions.removeAll { it.electionKey != electionConfiguration?.key }) saveCityList(subscriptions)
    }

    val popupCampaignKeyValue: String?
        get() = electionPromotionStorage.loadFromStorageSynchronized()

    fun storeDisplayingOfElectionPopUp(popupCampaignKey: String?) {
        electionPromotionStorage.saveToStorage(popupCampaignKey)
    }

    fun getSearchedTowns(electionKey: String, name: String): LiveData<ResourceBase<ElectionTownList>> =
        startWebService(ElectionTownsWebservice(electionKey, name))
}
