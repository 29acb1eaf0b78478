/*
 * Fetches a portal page by URL or by portal key: both build a PortalWebservice with the other
 * identifier null and return the LiveData that startWebService from RepositoryBase gives for it.
 */
package com.e_i.presse.repository.portal

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.portal.PortalWebservice

/** The portal pages, page by page from 1. */
class PortalRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    fun getPortalByUrl(url: String, page: Int): LiveData<ResourceBase<Portal>> = startWebService(PortalWebservice(null, url, page))

    fun getPortalByPortalKey(portalKey: String, page: Int): LiveData<ResourceBase<Portal>> = startWebService(PortalWebservice(portalKey, null, page))
}
