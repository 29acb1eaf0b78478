/*
 * Gets the notification models offered by the server and keeps the subscribed ones in storage. The
 * subscribed list is read from storage on every access, either as is and nullable, or with null
 * turned into an empty list.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.NotificationModelsStorage
import com.e_i.presse.webservice.notifications.NotificationModelsWebservice

/** The notification models offered by the server, and those the user subscribed to. */
class NotificationModelRepository(appExecutors: AppExecutors, private val notificationModelsStorage: NotificationModelsStorage) : RepositoryBase(appExecutors) {

    /**
     * Each read starts a new request.
     */
    val notificationModels: LiveData<ResourceBase<List<NotificationModel>>>
        get() = startWebService(NotificationModelsWebservice())

    /** The subscribed models, none when nothing is stored. */
    val subscribedNotificationModelsValue: List<NotificationModel>
        get() = notificationModelsStorage.loadFromStorageSynchronized() ?: emptyList()

    var subscribedNotificationModels: List<NotificationModel>?
        get() = notificationModelsStorage.loadFromStorageSynchronized()
        /**
         * Renames the JVM setter, which would otherwise have the same JVM signature as
         * setSubscribedNotificationModels below.
         */
        @JvmName("storeSubscribedNotificationModels")
        set(value) = notificationModelsStorage.saveToStorage(value)

    /**
     * Same effect as assigning the property: both write the list to storage.
     */
    fun setSubscribedNotificationModels(models: List<NotificationModel>?) {
        subscribedNotificationModels = models
    }
}
