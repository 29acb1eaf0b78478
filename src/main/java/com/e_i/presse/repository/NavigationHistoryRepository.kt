package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.history.HistorySettings
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.NavigationHistorySettingsStorage
import com.e_i.presse.storage.preferences.NavigationHistoryStorage
import java.util.Date

/** The contents the user has read, with the date of each reading, and the history's settings. */
class NavigationHistoryRepository(
    appExecutors: AppExecutors,
    private val navigationHistorySettingsStorage: NavigationHistorySettingsStorage,
    private val navigationHistoryStorage: NavigationHistoryStorage
) : RepositoryBase(appExecutors) {

    var historySettings: HistorySettings?
        get() = navigationHistorySettingsStorage.loadFromStorageSynchronized()
        set(value) = navigationHistorySettingsStorage.saveToStorage(value)

    /** When the content of that key was last read, null when never. */
    fun getReadingDate(contentKey: String): Date? = navigationHistoryStorage.loadFromStorageSynchronized()?.get(contentKey)?.let { Date(it) }

    fun addContentHistory(contentKey: String, date: Date) {
        navigationHistoryStorage.saveToStorage((navigationHistoryStorage.loadFromStorageSynchronized() ?: emptyMap()) + (contentKey to date.time))
    }
}
