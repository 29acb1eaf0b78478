/*
 * Stores the chosen night mode and mirrors it in live data. Reads fall back to
 * MODE_NIGHT_FOLLOW_SYSTEM when nothing is stored, and writes go to storage before they are
 * posted.
 */
package com.e_i.presse.repository

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.ThemeStorage

/** The night mode chosen (an AppCompatDelegate mode; the system's by default), kept in storage. */
class ThemeRepository(appExecutors: AppExecutors, private val themeStorage: ThemeStorage) : RepositoryBase(appExecutors) {
    private val themeLiveData = MutableLiveData(themeValue)

    val theme: LiveData<Int>
        get() = themeLiveData

    /**
     * Reads storage on every access, so it reflects a write immediately, unlike the posted live
     * data.
     */
    var themeValue: Int
        get() = themeStorage.loadFromStorageSynchronized() ?: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        set(value) {
            themeStorage.saveToStorage(value)
            themeLiveData.postValue(value)
        }
}
