/*
 * Keeps the favourite edition in storage and mirrors it in a LiveData and a volatile field.
 * Storage is read once, at construction; setFavoriteEdition then writes storage, the field and the
 * LiveData in that order.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.FavoriteEditionStorage

/** The edition the user chose as favourite in the kiosk. */
class FavoriteEditionRepository(appExecutors: AppExecutors, private val favoriteEditionStorage: FavoriteEditionStorage) : RepositoryBase(appExecutors) {
    private val favoriteEditionLiveData = MutableLiveData<Edition?>(favoriteEditionStorage.loadFromStorageSynchronized())

    /**
     * Set at once by setFavoriteEdition, so favoriteEditionValue is current on any thread before
     * the posted LiveData value arrives.
     */
    @Volatile
    private var favoriteEditionCurrent: Edition? = favoriteEditionLiveData.value

    val favoriteEdition: LiveData<Edition?>
        get() = favoriteEditionLiveData

    val favoriteEditionValue: Edition?
        get() = favoriteEditionCurrent

    fun setFavoriteEdition(edition: Edition?) {
        favoriteEditionStorage.saveToStorage(edition)
        favoriteEditionCurrent = edition
        // postValue lets any thread call this; observers get the edition later on the main thread.
        favoriteEditionLiveData.postValue(edition)
    }
}
