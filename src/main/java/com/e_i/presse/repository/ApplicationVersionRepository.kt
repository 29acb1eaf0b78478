/*
 * Keeps the version of the last run in preferences storage and asks the server, through the base
 * repository's web service call, how a given app and OS version stand against the published ones.
 * The stored version and the server check are independent: neither reads the other.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.ApplicationVersionState
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.ApplicationVersionStorage
import com.e_i.presse.webservice.configuration.ApplicationVersionWebservice

/** The version of the app's last run, and how the running one stands against the published ones. */
class ApplicationVersionRepository(appExecutors: AppExecutors, private val applicationVersionStorage: ApplicationVersionStorage) : RepositoryBase(appExecutors) {

    /**
     * Read synchronously from storage on each access; null when no version was saved.
     */
    val applicationVersionValue: String?
        get() = applicationVersionStorage.loadFromStorageSynchronized()

    fun setApplicationVersion(version: String?) {
        applicationVersionStorage.saveToStorage(version)
    }

    /**
     * Each call starts a new request, and the web service's LiveData is returned as is with no
     * caching.
     */
    fun getApplicationVersionState(version: String, osVersion: String): LiveData<ResourceBase<ApplicationVersionState>> =
        startWebService(ApplicationVersionWebservice(version, osVersion))
}
