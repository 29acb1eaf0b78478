/*
 * Persists the date the timeline was last displayed; both get and set go straight to storage.
 */
package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.TimelineStorage
import java.util.Date

/** When the timeline was last shown, kept in storage. */
class TimelineRepository(appExecutors: AppExecutors, private val timelineStorage: TimelineStorage) : RepositoryBase(appExecutors) {
    /**
     * Null when no date has been stored.
     */
    var timelineDisplayDate: Date?
        get() = timelineStorage.loadFromStorageSynchronized()
        set(value) = timelineStorage.saveToStorage(value)
}
