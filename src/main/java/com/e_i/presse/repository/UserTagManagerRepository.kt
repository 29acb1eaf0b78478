/*
 * Exposes the user's datalayer as fetched by a web service, with no caching.
 */
package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import androidx.lifecycle.LiveData
import com.e_i.presse.businessmodel.user.UserDatalayer
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.user.datalayer.UserDatalayerWebservice

/** The user tags of UserTagManagerHelper. */
class UserTagManagerRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {
    /**
     * Each call starts a new web service request and returns its own live data.
     */
    fun getUserDatalayer(): LiveData<ResourceBase<UserDatalayer>> = startWebService(UserDatalayerWebservice())
}
