/*
 * Turns the keyword blocks of a screen layout into the rows of a paged list by filling in the
 * hooks that ScreenLayoutDataSourceBase declares. Each hook appends to the items list it is
 * handed, so rows come out in the order the hooks are called. Every block gets a title row, then a
 * row of links when it has any. A default block gives one ContentItem per content, while a gallery
 * or magazine block gives a single row holding all its contents. Ad rows carry GAM targeting built
 * from the app's default keyword and the ad's number, and the Factory builds a fresh data source
 * on each call.
 */
package com.e_i.presse.repository.content.datasource

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.BlockHeaderItem
import com.e_i.presse.repository.content.`object`.BlockListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.ListLinkItem
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem

/**
 * The user's own page: each of its keyword blocks under its title, block after block.
 */
class MyNewsLayoutDataSource private constructor(
    page: ScreenLayout,
    contentRepository: ContentRepository,
    skinRepository: SkinRepository,
    adSpacing: AdSpacing?,
    isUserAuthenticated: Boolean,
    shouldRequestEvent: Boolean,
    shouldAdsBePlaced: Boolean,
    shouldDfpAdsBePlaced: Boolean,
    appExecutors: AppExecutors
) : ScreenLayoutDataSourceBase(page, contentRepository, skinRepository, adSpacing, isUserAuthenticated, shouldRequestEvent,
    shouldAdsBePlaced, shouldDfpAdsBePlaced, appExecutors) {

    /** A missing page gives an empty list. */
    class Factory(
        private val page: ScreenLayout?,
        private val contentRepository: ContentRepository,
        private val skinRepository: SkinRepository,
        private val adSpacing: AdSpacing?,
        isUserAuthenticated: Boolean,
        private val shouldRequestEvent: Boolean,
        private val shouldAdsBePlaced: Boolean,
        private val shouldDfpAdsBePlaced: Boolean,
        private val executors: AppExecutors
    ) : ScreenLayoutDataSourceBase.Factory(isUserAuthenticated, executors) {
        /**
         * A null page becomes a layout with no blocks, so the list loads empty instead of failing;
         * isUserAuthenticated here is the base factory's property, set from the constructor
         * argument.
         */
        override fun createDataSource(): ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList> =
            MyNewsLayoutDataSource(page ?: ScreenLayout(emptyList()), contentRepository, skinRepository, adSpacing, isUserAuthenticated,
                shouldRequestEvent, shouldAdsBePlaced, shouldDfpAdsBePlaced, executors)
    }

    override fun addHeaderItem(items: MutableList<ItemBase>, blockLayout: KeywordBlockLayout, links: List<ListLink>, isFirstPage: Boolean, blockIndex: Int) {
        // The title row is added for every block, even when its title is null.
        items.add(BlockHeaderItem(blockLayout.title, blockLayout.blockModel))
        if (links.isNotEmpty()) {
            // Each link's skin is looked up by its skinKey, and a link with no key gets a null
            // skin; the tracking detail for the first block, blockIndex 0, starts with 1_.
            items.add(BlockListLinkHeaderItem(links.map { ListLinkItem.convert(it, it.skinKey?.let { key -> skinRepository.getSkinValueByKey(key) }) },
                blockLayout.blockModel, BlockListLinkHeaderItem.getTrackingDetail(blockIndex, blockLayout)))
        }
    }

    /**
     * This screen adds no rows once the ads are counted.
     */
    override fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean) {}

    override fun processDefaultBlock(items: MutableList<ItemBase>, block: KeywordBlock, isFirstPage: Boolean, blockIndex: Int) {
        // One row per content, in block order, with the defaults: not first of page, page number
        // 0.
        block.contents.forEach { items.add(ContentItem(it)) }
    }

    override fun processGalleryBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        items.add(MediaGalleryItem(block.contents))
    }

    override fun processMagazineBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        items.add(MagazineItem(block.contents))
    }

    /**
     * This screen adds no auto-promotion or other extra rows to a block.
     */
    override fun addSpecificItems(items: MutableList<ItemBase>, block: KeywordBlock, blockLayout: KeywordBlockLayout,
                                  blocsAutoRedac: MutableList<BlocAutoRedacContent>?, isFirstPage: Boolean, blockIndex: Int) {}

    override fun addDfpItem(items: MutableList<ItemBase>, adNumber: Int, targeting: DfpTargeting) {
        items.add(DfpAdItem(GamAdLoader.getAdTargetingForPositionInList(ApplicationData.getGoogleDfpDefaultKeyword(), adNumber, targeting)))
    }
}
