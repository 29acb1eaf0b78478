/*
 * Fetches the offers of the in-app purchase page and reduces the web service's resource to a
 * NetworkResponse that holds only whether it succeeded and its data.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.webservice.purchase.InAppPageInformationWebservice

/** The subscription offers of the in-app purchase page; the caller keeps them. */
class InAppPageInformationRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    fun getInAppProductsInformation(): LiveData<NetworkResponse<InAppPageInformation>> {
            val response = MediatorLiveData<NetworkResponse<InAppPageInformation>>()
            val source = startWebService(InAppPageInformationWebservice())
            response.addSource(source) {
                // Loading and other intermediate states are dropped; only the final state is
                // emitted, after which the source is removed.
                if (it.isFinal) {
                    response.removeSource(source)
                    // On failure the response carries false with whatever data the resource held.
                    response.value = NetworkResponse(it.isSuccess, it.data)
                }
            }
            return response
    }
}
