/*
 * Supplies pages of content filtered by a type string and an optional keyword to the
 * ContentsBaseDataSource pipeline. It passes the caller's DFP and partner-ad flags to the base and
 * turns off the Libra Memoria module. getPage fetches each page from
 * ContentRepository.getPagedContentsByType. convertSpecificData prepends a list-link header on the
 * initial page whenever the response has links, with no opt-in flag and no skin menu. A null
 * keyword becomes an empty string both for ad targeting and in the repository request. The nested
 * Factory keeps every constructor argument so that each createDataSource call builds an equivalent
 * new instance.
 */
package com.e_i.presse.repository.content.datasource

import androidx.lifecycle.LiveData

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.ListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ListLinkItem
import com.e_i.presse.utils.ContentUtils

class ContentsByTypeDataSource(
    private val typeFilter: String,
    private val keyword: String?,
    private val includeFolder :Boolean,
    isUserAuthenticated: Boolean,
    shouldDfpAdsBePlaced :Boolean,
    shouldPartnerAdsBePlaced: Boolean,
    adSpacing: AdSpacing?,
    contentRepository: ContentRepository,
    private val skinRepository: SkinRepository,
    appExecutors: AppExecutors) : ContentsBaseDataSource<ContentLightList>(isUserAuthenticated,
        shouldDfpAdsBePlaced, shouldPartnerAdsBePlaced, adSpacing, contentRepository,
        appExecutors) {

    /**
     * A null keyword yields an empty targeting string.
     */
    override fun getUrlForAdTargeting() = keyword ?: ""

    /**
     * The nullable keyword goes to getSectionFromRelativeUrl as is. Ads are hidden when the
     * resulting section is classified by isBrandContentEventOrExpertStatement.
     */
    override fun shouldAdsBeDisplayed() = !ContentUtils.isBrandContentEventOrExpertStatement(ContentUtils.getSectionFromRelativeUrl(keyword))

    override fun shouldLibraModuleBeDisplayed() = false

    override fun addLibraModule(itemList: MutableList<ItemBase>) { }

    /**
     * Base items come first; any header is then inserted before them, and only on the initial
     * page.
     */
    override fun convertSpecificData(contents: ContentLightList, isInitial :Boolean): List<ItemBase> {
        val itemList = super.convertSpecificData(contents, isInitial).toMutableList()

        if(isInitial) {
            // For example, 2 links produce one header with 2 ListLinkItems at index 0. Null or
            // empty links leave the base list untouched.
            if (!contents.links.isNullOrEmpty()) {
                val convertedLinks = mutableListOf<ListLinkItem>()
                contents.links.forEach {
                    // Each link looks up its own skin key in SkinRepository, and a link with no
                    // key is converted with a null skin.
                    convertedLinks.add(ListLinkItem.convert(
                        it,
                        it.skinKey?.let { key ->
                            skinRepository.getSkinValueByKey(
                                key
                            )
                        }))
                }
                itemList.add(0, ListLinkHeaderItem(convertedLinks))
            }
        }

        return itemList
    }

    /**
     * The repository always receives a non-null keyword, with an empty string standing in when
     * none was given.
     */
    override fun getPage(pageNumber :Int, pageSize :Int): LiveData<ResourceBase<ContentLightList?>?> {
        return contentRepository.getPagedContentsByType(typeFilter,
            keyword ?: "",
            includeFolder,
            pageNumber,
            pageSize)
    }

    /**
     * Keeps all constructor arguments, including the partner-ad flag this source passes through,
     * so every created instance is configured the same.
     */
    class Factory(
            private val typeFilter: String,
            private val keyword: String?,
            private val includeFolder :Boolean,
            isUserAuthenticated: Boolean,
            shouldDfpAdsBePlaced: Boolean,
            shouldPartnerAdsBePlaced: Boolean,
            adSpacing: AdSpacing?,
            contentRepository: ContentRepository,
            private val skinRepository: SkinRepository,
            appExecutors: AppExecutors) : ContentsBaseDataSource.Factory<ContentLightList>(isUserAuthenticated,
            shouldDfpAdsBePlaced, shouldPartnerAdsBePlaced, adSpacing, contentRepository, appExecutors) {
        override fun createDataSource(): PageKeyedDataSourceBase<ItemBase, ContentLightList> {
            return ContentsByTypeDataSource(typeFilter, keyword, includeFolder,
                    isUserAuthenticated, shouldDfpAdsBePlaced, shouldPartnerAdsBePlaced,
                    adSpacing, contentRepository, skinRepository, executors)
        }
    }
}
