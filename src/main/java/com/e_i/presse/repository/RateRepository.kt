package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.database.LaunchDateDao
import com.e_i.presse.storage.database.entity.LaunchDateEntity
import com.e_i.presse.storage.preferences.RateCampaignStorage
import com.e_i.presse.webservice.rating.RateCampaignWebservice
import java.util.Date

/** The rating campaign: the app's launches it counts, the running campaign and the last one shown. */
class RateRepository(
    appExecutors: AppExecutors,
    private val launchDateDao: LaunchDateDao,
    private val rateCampaignStorage: RateCampaignStorage
) : RepositoryBase(appExecutors) {

    fun loadLastCampaign(): RateCampaign? = rateCampaignStorage.loadFromStorageSynchronized()

    fun saveCampaign(rateCampaign: RateCampaign?) {
        rateCampaignStorage.saveToStorage(rateCampaign)
    }

    /** The number of launches since the date, counted after the launches being recorded (same disk thread). */
    fun getNumberOfLaunch(since: Date): LiveData<Int> {
        val count = MediatorLiveData<Int>()
        appExecutors.diskIO.execute {
            appExecutors.mainThread.execute { count.addSource(launchDateDao.countSince(since)) { count.value = it } }
        }
        return count
    }

    /** Records a launch; the launches before the date no longer count and are forgotten. */
    fun saveLaunchDate(launchDate: LaunchDateEntity, oldestKept: Date) {
        appExecutors.diskIO.execute {
            launchDateDao.insert(launchDate)
            launchDateDao.deletePriorToDate(oldestKept)
        }
    }

    /** The running campaign, none when it is the one whose id is given. */
    fun getRatingCampaign(lastCampaignId: String): LiveData<ResourceBase<RateCampaign>> =
        startWebService(RateCampaignWebservice(lastCampaignId))
}
