package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.user.profile.UserProfileLayout
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.user.profile.UserProfileLayoutWebservice

/** The customer-area home of the connected account, as the server lays it out. */
class UserProfileLayoutRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {
    fun getUserProfileLayout(): LiveData<ResourceBase<UserProfileLayout>> = startWebService(UserProfileLayoutWebservice())
}
