/*
 * Supplies pages of keyword-matched content lists to the shared ContentsBaseDataSource pipeline
 * and adds keyword-specific items to each converted page. getPage tags the scroll depth for
 * analytics, then requests the page from ContentRepository. convertSpecificData publishes the list
 * title and skin key through two MediatorLiveData fields and caches the skin looked up in
 * SkinRepository. On the initial page it prepends either the skin menu or a list-link header. The
 * cached skin is shared between calls, and the ad and Libra Memoria hooks decide from the keyword
 * alone.
 */
package com.e_i.presse.repository.content.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem
import com.e_i.presse.repository.content.`object`.ListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ListLinkItem
import com.e_i.presse.repository.portal.items.MenuItem
import com.e_i.presse.utils.ContentUtils

import java.util.Date

class ContentsByKeywordDataSource(
    private val keyword: String,
    isUserAuthenticated: Boolean,
    shouldDfpAdsBePlaced :Boolean,
    private val includeFolder :Boolean,
    private val includeListLinks :Boolean,
    adSpacing: AdSpacing?,
    contentRepository: ContentRepository,
    private val skinRepository: SkinRepository,
    appExecutors: AppExecutors) : ContentsBaseDataSource<ContentLightList>(isUserAuthenticated,
        shouldDfpAdsBePlaced, false, adSpacing, contentRepository,
        appExecutors) {

    /**
     * Skin from the latest response that carried a skin key. It stays null until such a response
     * arrives and is not cleared when a later page has no key.
     */
    private var skin :Skin? = null

    /**
     * Receives the title of every converted page, initial or not. postValue lets conversion run
     * off the main thread.
     */
    val listTitleLiveData = MediatorLiveData<String>()

    /**
     * Updated only when a response carries a skin key, so observers keep the last key seen.
     */
    val skinKeyLiveData = MediatorLiveData<String>()

    /**
     * The raw keyword is the ad-targeting string.
     */
    override fun getUrlForAdTargeting(): String {
        return keyword
    }

    /**
     * The skin is refreshed before the base conversion, so the initial-page menu check below sees
     * the skin from this same response when it has one.
     */
    override fun convertSpecificData(contents: ContentLightList, isInitial :Boolean): List<ItemBase> {
        listTitleLiveData.postValue(contents.title)

        contents.skinKey?.let {
            skinKeyLiveData.postValue(it)
            skin = skinRepository.getSkinValueByKey(it)
        }

        // Base items come first; the menu or header is then inserted at index 0 ahead of them.
        val itemList = super.convertSpecificData(contents, isInitial).toMutableList()

        if(isInitial) {
            skin?.let { skinValue ->
                skinValue.menuStartDate?.let {
                    // The menu applies only when its start date is strictly before now. A null or
                    // future start date falls through to the list-link branch.
                    if(it.before(Date())) {
                        // Once the start date has passed, the method returns here even if menu is
                        // null, giving neither a menu nor list links.
                        skinValue.menu?.let {menu ->
                            itemList.add(0, MenuItem(skinValue.key, menu))
                        }

                        // Once the skin's menu has started, list links are not displayed
                        return itemList
                    }
                }
            }

            // For example, with the flag set and 3 links, one header holding 3 ListLinkItems goes
            // to index 0. A null or empty links list adds nothing.
            if (includeListLinks && !contents.links.isNullOrEmpty()) {
                val convertedLinks = mutableListOf<ListLinkItem>()
                contents.links.forEach {
                    // Each link resolves its own skin key; a link without a key is converted with
                    // a null skin.
                    convertedLinks.add(ListLinkItem.convert(it, it.skinKey?.let {key -> skinRepository.getSkinValueByKey(key)}))
                }
                itemList.add(0, ListLinkHeaderItem(convertedLinks))
            }
        }

        return itemList

    }

    override fun addLibraModule(itemList: MutableList<ItemBase>) {
        // The item is appended at the end of the given list, and only for a non-null, non-empty
        // base URL.
        val libraEditionBaseUrl = LibraMemoriaHelper.getEditionBaseUrl(keyword)

        if (libraEditionBaseUrl != null && libraEditionBaseUrl.isNotEmpty()) {
            itemList.add(LibraMemoriaItem(libraEditionBaseUrl))
        }
    }

    /**
     * Ads are hidden when ContentUtils.isBrandContentEventOrExpertStatement is true for the
     * section that ContentUtils derives from the keyword.
     */
    override fun shouldAdsBeDisplayed() = !ContentUtils.isBrandContentEventOrExpertStatement(ContentUtils.getSectionFromRelativeUrl(keyword))

    override fun shouldLibraModuleBeDisplayed() = LibraMemoriaHelper.shouldLibraBePlaced(keyword)

    /**
     * Each page request is tagged for analytics with its page number before the repository call is
     * made.
     */
    override fun getPage(pageNumber :Int, pageSize :Int): LiveData<ResourceBase<ContentLightList?>?> {
        AnalyticsHelper.ContentList.tagScrollLevel(keyword, pageNumber)

        return contentRepository.getPagedContentsByKeyword(keyword,
                false,
                includeFolder,
                pageNumber,
                pageSize)
    }

    /**
     * Holds the same arguments as the data source, since createDataSource builds a fresh instance
     * on every call. Partner ads are fixed to false here.
     */
    class Factory(
            private val keyword: String,
            isUserAuthenticated: Boolean,
            shouldDfpAdsBePlaced: Boolean,
            private val includeFolder: Boolean,
            private val includeListLinks: Boolean,
            adSpacing: AdSpacing?,
            contentRepository: ContentRepository,
            private val skinRepository: SkinRepository,
            appExecutors: AppExecutors) : ContentsBaseDataSource.Factory<ContentLightList>(isUserAuthenticated,
            shouldDfpAdsBePlaced, false, adSpacing, contentRepository, appExecutors) {
        override fun createDataSource(): PageKeyedDataSourceBase<ItemBase, ContentLightList> {
            return ContentsByKeywordDataSource(keyword, isUserAuthenticated,
                    shouldDfpAdsBePlaced, includeFolder, includeListLinks, adSpacing,
                    contentRepository, skinRepository, executors)
        }
    }
}
