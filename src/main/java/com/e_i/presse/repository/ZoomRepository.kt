/*
 * Stores the detail-page text zoom and mirrors it in live data. Both the seed value and the getter
 * fall back to DEFAULT_ZOOM, which is 1f, when nothing is stored.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.ZoomStorage

/** The text zoom of the detail pages (1 by default), kept in storage. */
class ZoomRepository(appExecutors: AppExecutors, private val zoomStorage: ZoomStorage) : RepositoryBase(appExecutors) {
    /**
     * Seeded synchronously from storage when the repository is built.
     */
    private val zoomLiveData = MutableLiveData(zoomStorage.loadFromStorageSynchronized() ?: DEFAULT_ZOOM)

    val zoom: LiveData<Float>
        get() = zoomLiveData

    /**
     * Reads storage each time; the setter writes storage and then posts, so observers see the
     * change after this getter does.
     */
    var zoomValue: Float
        get() = zoomStorage.loadFromStorageSynchronized() ?: DEFAULT_ZOOM
        set(value) {
            zoomStorage.saveToStorage(value)
            zoomLiveData.postValue(value)
        }

    companion object {
        private const val DEFAULT_ZOOM = 1f
    }
}
