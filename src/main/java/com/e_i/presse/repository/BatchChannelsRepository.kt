/*
 * Keeps the Batch channel list in preferences storage with no cache, so every read and write goes
 * straight to storage.
 */
package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.BatchChannelsStorage

/** The Batch channels the user is subscribed to. */
class BatchChannelsRepository(appExecutors: AppExecutors, private val batchChannelsStorage: BatchChannelsStorage) : RepositoryBase(appExecutors) {
    /**
     * Null when nothing is stored; an assigned null is passed to storage as is.
     */
    var channels: List<String>?
        get() = batchChannelsStorage.loadFromStorageSynchronized()
        set(value) = batchChannelsStorage.saveToStorage(value)
}
