package com.e_i.presse.helpers.usertagmanager

import androidx.lifecycle.Observer
import com.e_i.presse.businessmodel.user.UserDatalayer
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.repository.UserTagManagerRepository

/**
 * The user's analytics dimensions (datalayer), fetched from the server and kept until the account, its purchases
 * or the consent change; every tag sent meanwhile carries the last one received.
 */
class UserTagManagerHelper(private val userTagManagerRepository: UserTagManagerRepository) {

    var userDatalayer: UserDatalayer? = null
        private set

    private var latestSource: Any? = null

    fun invalidateCacheAndRefresh() {
        userDatalayer = null
        val source = userTagManagerRepository.getUserDatalayer()
        latestSource = source
        source.observeForever(object : Observer<ResourceBase<UserDatalayer>> {
            override fun onChanged(value: ResourceBase<UserDatalayer>) {
                if (!value.isFinal) return
                source.removeObserver(this)
                if (value.isSuccess && source === latestSource) userDatalayer = value.data
            }
        })
    }
}
