package com.e_i.presse.repository.content.datasource

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.core.datasource.ListWithTotalSize
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.portal.items.AdPartnerAdItem

/**
 * A content list read page by page: one [ContentItem] a content (the first of each page knows it),
 * the Libra Memoria module at its position on the first page, and ads where the ad spacing puts
 * them when the list shows ads. Ad and page counters run over the whole list.
 */
abstract class ContentsBaseDataSource<T : ListWithTotalSize<ContentLight>>(
    isUserAuthenticated: Boolean,
    protected val shouldDfpAdsBePlaced: Boolean,
    protected val shouldPartnerAdsBePlaced: Boolean,
    protected val adSpacing: AdSpacing?,
    protected val contentRepository: ContentRepository,
    appExecutors: AppExecutors
) : PageKeyedDataSourceBase<ItemBase, T>(isUserAuthenticated, appExecutors) {

    private var pageNumber = 0
    private var globalIndex = 1
    private var dfpAdNumber = 0
    private var partnerAdNumber = 0

    /** The keyword or URL the list's ads are targeted with. */
    abstract fun getUrlForAdTargeting(): String

    abstract fun shouldAdsBeDisplayed(): Boolean

    /** Adds the Libra Memoria module at the end of [itemList]. */
    abstract fun addLibraModule(itemList: MutableList<ItemBase>)

    abstract fun shouldLibraModuleBeDisplayed(): Boolean

    override fun convertSpecificData(contents: T, isInitial: Boolean): List<ItemBase> {
        pageNumber = if (isInitial) 1 else pageNumber + 1
        var items: MutableList<ItemBase> = contents.mapIndexed { index, content -> ContentItem(content, index == 0, pageNumber) }.toMutableList()

        if (isInitial && ApplicationData.shouldLibraBeDisplayed() && shouldLibraModuleBeDisplayed()
            && items.size >= LibraMemoriaHelper.MODULE_POSITION_ON_CONTENT_LIST) {
            // The position is counted from 1: the module goes before the content at that position.
            val withModule = items.subList(0, LibraMemoriaHelper.MODULE_POSITION_ON_CONTENT_LIST - 1).toMutableList()
            addLibraModule(withModule)
            withModule.addAll(items.subList(LibraMemoriaHelper.MODULE_POSITION_ON_CONTENT_LIST - 1, items.size))
            items = withModule
        }

        if (adSpacing != null && (shouldDfpAdsBePlaced || shouldPartnerAdsBePlaced) && shouldAdsBeDisplayed()) {
            items = addAds(items, (contents as? ContentLightList)?.targeting)
        }
        return items
    }

    /** Only a content can follow an ad, never as the first item of the list. */
    private fun addAds(items: List<ItemBase>, targeting: com.e_i.presse.businessmodel.DfpTargeting?): MutableList<ItemBase> {
        val newItems: MutableList<ItemBase> = ArrayList()
        for (item in items) {
            if (item is ContentItem && (newItems.isNotEmpty() || pageNumber > 1)) {
                if (shouldDfpAdsBePlaced && targeting != null && adSpacing!!.mustInsertDfpAd(globalIndex)) {
                    newItems.add(DfpAdItem(GamAdLoader.getAdTargetingForPositionInList(getUrlForAdTargeting(), dfpAdNumber, targeting)))
                    dfpAdNumber++
                    globalIndex++
                }
                if (shouldPartnerAdsBePlaced && adSpacing!!.mustInsertPartnerAd(globalIndex)) {
                    newItems.add(AdPartnerAdItem(partnerAdNumber))
                    partnerAdNumber++
                    globalIndex++
                }
                globalIndex++
            }
            newItems.add(item)
        }
        return newItems
    }

    abstract class Factory<T : ListWithTotalSize<ContentLight>>(
        isUserAuthenticated: Boolean,
        protected val shouldDfpAdsBePlaced: Boolean,
        protected val shouldPartnerAdsBePlaced: Boolean,
        protected val adSpacing: AdSpacing?,
        protected val contentRepository: ContentRepository,
        protected val executors: AppExecutors
    ) : PageKeyedDataSourceBase.Factory<ItemBase, T>(isUserAuthenticated, executors)
}
