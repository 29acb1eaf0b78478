/*
 * Supplies search results page by page to the ContentsBaseDataSource pipeline, with ads, ad
 * targeting and the Libra Memoria module turned off. Each page is therefore only the base
 * conversion of what ContentRepository.getPagedContentsBySearch returns for the search text. The
 * nested Factory fixes DFP and partner ads to false and ad spacing to null. createDataSource
 * forwards those inherited values to each new instance it builds.
 */
package com.e_i.presse.repository.content.datasource

import androidx.lifecycle.LiveData

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ItemBase

class ContentsBySearchDataSource(
    private val searchText: String,
    isUserAuthenticated: Boolean,
    shouldDfpAdsBePlaced :Boolean,
    adSpacing: AdSpacing?,
    contentRepository: ContentRepository,
    appExecutors: AppExecutors
    ) : ContentsBaseDataSource<ContentLightList>(isUserAuthenticated,
        shouldDfpAdsBePlaced, false, adSpacing, contentRepository,
        appExecutors) {

    /**
     * Ads are never shown here, so the targeting string is left empty.
     */
    override fun getUrlForAdTargeting() = ""

    override fun shouldAdsBeDisplayed() = false

    override fun addLibraModule(itemList: MutableList<ItemBase>) { }

    override fun shouldLibraModuleBeDisplayed() = false

    /**
     * The search text goes to the repository unchanged, together with the page number and size
     * given by the paging base.
     */
    override fun getPage(pageNumber :Int, pageSize :Int): LiveData<ResourceBase<ContentLightList?>?> {
        return contentRepository.getPagedContentsBySearch(searchText,
                pageNumber,
                pageSize)
    }

    /**
     * Takes no ad arguments because search lists never carry ads.
     */
    class Factory(
            private val searchText: String,
            isUserAuthenticated: Boolean,
            contentRepository: ContentRepository,
            appExecutors: AppExecutors) : ContentsBaseDataSource.Factory<ContentLightList>(isUserAuthenticated,
            false, false, null, contentRepository, appExecutors) {
        override fun createDataSource(): PageKeyedDataSourceBase<ItemBase, ContentLightList> {
            return ContentsBySearchDataSource(searchText, isUserAuthenticated, shouldDfpAdsBePlaced, adSpacing, contentRepository, executors)
        }
    }
}
