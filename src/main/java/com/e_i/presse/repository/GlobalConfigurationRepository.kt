package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.webservice.configuration.GlobalConfigurationWebservice

/**
 * The server's configuration of the app, read once a run. The towns followed for another
 * election than the configured one are forgotten when it arrives.
 */
class GlobalConfigurationRepository(private val electionRepository: ElectionRepository, appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    /** The configuration once read, null before. */
    var value: GlobalConfiguration? = null
        private set

    /** The configuration: at once when already read, else from the server (read again after a failure). */
    val liveData: LiveData<ResourceBase<GlobalConfiguration>>
        get() {
            val result = MediatorLiveData<ResourceBase<GlobalConfiguration>>()
            val known = value
            if (known != null) {
                result.value = ResourceSuccess(known)
                return result
            }
            val source = startWebService(GlobalConfigurationWebservice())
            result.addSource(source) {
                if (it.isSuccess && it.data != null) {
                    value = it.data
                    electionRepository.keepSubscriptionsOf(it.data!!.electionConfiguration)
                }
                if (it.isFinal) result.removeSource(source)
                result.value = it
            }
            return result
        }
}
