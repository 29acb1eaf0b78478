/*
 * Holds the user's recorded actions in live data and in storage. The stored value is loaded once,
 * on the disk executor, when the repository is created. Until that load posts, the live data has
 * no value.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.user.UserActions
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.UserActionsStorage

/** What the user has already done in the app (explanations dismissed...). */
class UserActionsRepository(appExecutors: AppExecutors, private val userActionsStorage: UserActionsStorage) : RepositoryBase(appExecutors) {
    private val userActionsLiveData = MutableLiveData<UserActions>()

    /**
     * Reading storage off the main thread keeps construction cheap; observers receive the stored
     * actions, or null, when the post lands.
     */
    init {
        appExecutors.diskIO.execute { userActionsLiveData.postValue(userActionsStorage.loadFromStorageSynchronized()) }
    }

    val userActions: LiveData<UserActions>
        get() = userActionsLiveData

    fun setUserActions(userActions: UserActions) {
        userActionsStorage.saveToStorage(userActions)
        // Storage is written before the post, so a later read from storage matches what observers
        // receive.
        userActionsLiveData.postValue(userActions)
    }
}
