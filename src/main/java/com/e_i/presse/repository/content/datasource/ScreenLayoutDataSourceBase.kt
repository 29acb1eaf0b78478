package com.e_i.presse.repository.content.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.BlockFooterItem
import com.e_i.presse.repository.content.`object`.BlockHeaderItem
import com.e_i.presse.repository.content.`object`.DigitekaHeaderItem
import com.e_i.presse.repository.content.`object`.DigitekaItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.ListLinkHeaderItem
import com.e_i.presse.repository.portal.items.MoreLinkItem
import com.e_i.presse.repository.portal.items.PictoLinksItem
import com.e_i.presse.repository.portal.items.TitleItem
import com.e_i.presse.utils.ContentUtils

/**
 * Base class for [ItemKeyedDataSource] from a [ScreenLayout]
 *
 * @param page The screen layout that contains the blocks to load
 * @param contentRepository [ContentRepository.getContentsByBlock]
 * @param skinRepository [SkinRepository.getSkinValueByKey]
 * @param isUserAuthenticated Whether the user is authenticated or not
 * @param shouldRequestEvent Whether or not the event information must be queried to the server
 */
abstract class ScreenLayoutDataSourceBase(
        private val page: ScreenLayout,
        private val contentRepository: ContentRepository,
        val skinRepository: SkinRepository,
        private val adSpacing: AdSpacing?,
        isUserAuthenticated: Boolean,
        private val shouldRequestEvent: Boolean,
        private val shouldAdsBePlaced: Boolean,
        private val shouldDfpAdsBePlaced: Boolean,
        appExecutors: AppExecutors) : ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList>(isUserAuthenticated, appExecutors) {

    /**
     * Base class to create the [ItemKeyedDataSourceBase.Factory] for [ScreenLayoutDataSourceBase]
     */
    abstract class Factory(isUserAuthenticated: Boolean, appExecutors: AppExecutors) :
            ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>(isUserAuthenticated, appExecutors)

    /**
     * Inserted index of the next DFP ad unit
     */
    private var dfpAdNumber: Int = 0

    /**
     * Analytics dimensions
     */
    val dimensions: MutableLiveData<AnalyticsDimensions> = MutableLiveData()

    /**
     * Analytic properties for Piano analytic
     */
    val pianoAnalyticProperties: MutableLiveData<PianoAnalyticProperties> = MutableLiveData()

    /**
     * Whether the generic module (bloc autoredac) can still be placed
     */
    var shouldGenericModuleBePlaced : Boolean = true

    /**
     * Variable that is increased when a newly converted element is added. It is used to indicate the position of the ad.
     */
    private var globalIndex: Int = 1

    override fun convertSpecificData(data: KeywordBlockList, isInitial: Boolean): List<ItemBase> {
        // Post the dimensions only on the first run
        if (isInitial) {
            dimensions.postValue(data.analyticsDimensions)
            pianoAnalyticProperties.postValue(data.pianoAnalyticProperties)

            // Special case for the brand content events
            // where an additional content has to be manually added
            if (shouldRequestEvent && data.event != null && data.size > 0) {
                // This mutates the first block's contents before conversion, so the event becomes
                // that block's first item. It happens on the initial load only, and only when at
                // least one block came back.
                data[0]
                        .contents
                        .add(0, data.event)
            }

        }

        return processExtractedBlocks(data, isInitial, data.targeting, data.blocsAutoRedac)
    }

    /**
     * Only footers and Digiteka items carry a block layout. Any other item yields a null key,
     * which hasMorePagesToLoad treats as the end.
     */
    override fun getKeyFromValue(item: ItemBase?): KeywordBlockLayout? {
        return when (item) {
            is BlockFooterItem -> item.blockLayout
            is DigitekaItem -> item.blockLayout
            else -> null
        }
    }


    override fun getPage(lastKey: KeywordBlockLayout?, pageSize: Int): LiveData<ResourceBase<KeywordBlockList?>?> {
        val blocksToBeRequested = processBlocksToBeRequested(pageSize, lastKey)
        // Once the generic module has been placed, later requests pass false.
        return contentRepository.getContentsByBlock(shouldRequestEvent, blocksToBeRequested, page, shouldGenericModuleBePlaced)
    }

    override fun hasMorePagesToLoad(lastKey: KeywordBlockLayout?): Boolean {
        if (lastKey != null) {
            // indexOf compares by equality. A key missing from page.blocks gives -1, which still
            // reports more pages whenever the page has blocks.
            val index = page.blocks.indexOf(lastKey)

            return index < page.blocks.size - 1
        }

        return false
    }

    /**
     * This counts blocks across every page this data source loads, so blockIndex 0 means the first
     * block of the whole list, not of the current page.
     */
    private var indexOfBlock = 0
    // OVERRIDABLE
    /**
     * Adds the header elements if there are any
     */
    abstract fun addHeaderItem(items: MutableList<ItemBase>, blockLayout: KeywordBlockLayout, links: List<ListLink>,
                                         isFirstPage: Boolean, blockIndex : Int)

    /**
     * Processes the extracted blocks to process the specific type of blocks (Mediagallery, magazine, etc)
     */
    private fun processExtractedBlocks(blocks: List<KeywordBlock>, isFirstPage: Boolean, targeting: DfpTargeting?, blocsAutoRedac: MutableList<BlocAutoRedacContent>?): List<ItemBase> {
        val items: MutableList<ItemBase> = ArrayList()

        var shouldBeDisplayedOnMainSection = true;

        // For each block
        for (block in blocks) {
            if (isFirstPage){
                if (blocks.indexOf(block) == 0){
                    // Only the first block of the first page decides this. A brand content event
                    // or expert statement section keeps ads off that page. Later pages start from
                    // true.
                    shouldBeDisplayedOnMainSection = !ContentUtils.isBrandContentEventOrExpertStatement(ContentUtils.getSectionFromRelativeUrl(block.blockLayout.relativeUrl))
                }
            }

            addHeaderItem(items, block.blockLayout, block.links, isFirstPage, indexOfBlock)
            // Add the content based on its type
            when (block.blockLayout.blockModel) {
                BlockModel.GALLERY -> processGalleryBlock(items, block)
                BlockModel.MAGAZINE -> processMagazineBlock(items, block)
                else -> processDefaultBlock(items, block, isFirstPage, indexOfBlock)
            }

            // We display the "More link" for galleries and magazines always, and only when the related skin key has a value for other blocks
            if (!block.blockLayout.skinKey.isNullOrEmpty() || block.blockLayout.blockModel === BlockModel.GALLERY || block.blockLayout.blockModel === BlockModel.MAGAZINE)
                // MoreLinkItem gets the block's position within this page, not the cumulative
                // indexOfBlock. Blocks without one get a footer, which carries the paging key.
                items.add(MoreLinkItem(block.blockLayout.skinKey, Link("Voir tout", "", Link.LinkType.UNKNOWN, block.blockLayout.relativeUrl, null), block.blockLayout.blockModel, block.blockLayout.title, blocks.indexOf(block)))
            else
                items.add(BlockFooterItem(block.blockLayout, block.blockLayout.blockModel))


            addSpecificItems(items, block, block.blockLayout, blocsAutoRedac, isFirstPage, indexOfBlock)

            indexOfBlock++
        }
        // Ads need all four conditions: ads enabled, a main-section first block, an AdSpacing and
        // targeting from the response.
        if (shouldAdsBePlaced && shouldBeDisplayedOnMainSection && adSpacing != null && targeting != null) {
            // Add dfp ads
            val itemsWithAds = addAdsToContents(items, targeting).toMutableList()
            addPostAdCalculationItems(itemsWithAds, isFirstPage)
            return itemsWithAds
        }

        addPostAdCalculationItems(items, isFirstPage)
        return items
    }

    /**
     * Can be used to add post items when needing to add after a dfp ad
     */
    abstract fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean)

    /**
     * Processes the given [block] to create [ContentItem]s items and add them to [items]
     */
    abstract fun processDefaultBlock(items: MutableList<ItemBase>, block: KeywordBlock, isFirstPage: Boolean, blockIndex: Int)

    /**
     * Processes the given [block] to create [MediaGalleryItem]s items and add them to [items]
     */
    abstract fun processGalleryBlock(items: MutableList<ItemBase>, block: KeywordBlock)

    /**
     * Processes the given [block] to create [MagazineItem]s and add them to [items]
     */
    abstract fun processMagazineBlock(items: MutableList<ItemBase>, block: KeywordBlock)

    /**
     * Processes to add additional items
     */
    abstract fun addSpecificItems(items: MutableList<ItemBase>, block: KeywordBlock, blockLayout : KeywordBlockLayout, blocsAutoRedac: MutableList<BlocAutoRedacContent>?, isFirstPage: Boolean,blockIndex: Int)

    /**
     * Dynamically adds the dfp ads
     */
    private fun addAdsToContents(contents: List<ItemBase>, targeting: DfpTargeting): List<ItemBase> {
        // Create the new list of contents
        val newItems: MutableList<ItemBase> = ArrayList()

        // Worked example with globalIndex at 1 and items [header, A, B, footer]. The header is
        // item 0 and raises globalIndex to 2. A follows a header, so it is no slot. B is a slot
        // checked against 2, then globalIndex becomes 3, or 4 if an ad went in. The footer is last
        // and never a slot. Ads never go first or last, after a header, title, link or Digiteka
        // item, or before a footer or more link.
        for (i in contents.indices) {
            var shouldIncrement = false

            // If we can place an ad
            if (adSpacing != null && i > 0 && i < contents.size - 1
                    && contents[i - 1] !is BlockHeaderItem
                    && contents[i - 1] !is TitleItem
                    && contents[i - 1] !is ListLinkHeaderItem
                    && contents[i - 1] !is PictoLinksItem
                    && contents[i] !is BlockFooterItem
                    && contents[i] !is MoreLinkItem
                    && contents[i - 1] !is DigitekaHeaderItem
                    && contents[i - 1] !is DigitekaItem) {

                // Place an ad at the spot determined by the index
                if (shouldDfpAdsBePlaced && adSpacing.mustInsertDfpAd(globalIndex)) {
                    // The inserted ad holds a position of its own, so globalIndex advances once
                    // for it and again for the content that follows.
                    addDfpItem(newItems, dfpAdNumber, targeting)
                    dfpAdNumber++
                    globalIndex++
                }

                shouldIncrement = true
            }

            // Add the current content
            newItems.add(contents[i])

            // If an ad could be placed here or we are displaying the first content
            if (shouldIncrement || i == 0) {
                globalIndex++
            }
        }

        return newItems
    }

    /**
     * Adds a DFP item to place a DFP ad
     */
    abstract fun addDfpItem(items: MutableList<ItemBase>, adNumber: Int, targeting: DfpTargeting)

    /**
     * Retrieves the [KeywordBlockLayout] from the [page] from [block]
     */
    private fun getLayoutFromLocal(block: KeywordBlockLayout): KeywordBlockLayout? {
        for (layout in page.blocks) {
            if (layout is KeywordBlockLayout) {
                if (layout == block) {
                    return layout
                }
            }
        }

        return null
    }

    /**
     * Creates and returns a [MutableList] of [KeywordBlockLayout] needed for the request by the [ContentRepository.getContentsByBlock]
     * to return the data for the [PagedList] to display.
     */
    private fun processBlocksToBeRequested(pageSize: Int, lastKeyLoaded: KeywordBlockLayout?): MutableList<KeywordBlockLayout> {
        val blockLayouts: MutableList<KeywordBlockLayout> = ArrayList()

        // Index of the last block loaded
        val lastIndex = if (lastKeyLoaded != null) page.blocks.indexOf(lastKeyLoaded) else -1

        // The number of item to be loaded
        var toBeLoaded = 0
        var currentIndex = 0
        // This sums numberOfItems of every block up to the last one requested, because the loop
        // breaks before counting the block that stopped it. In the example above it reaches 12,
        // tagged as scroll level 12 / 10 = 1.
        var scrollIndex = 0
        for (layout in page.blocks) {
            if (layout is KeywordBlockLayout) {
                if (currentIndex > lastIndex) {
                    // The check runs before the add, so the block that crosses pageSize is still
                    // requested. With sizes 4,4,4,4 and pageSize 10, three blocks (12 items) are
                    // requested. A pageSize of 0 or less requests nothing, which also keeps the
                    // division below from running.
                    if (toBeLoaded >= pageSize) {
                        break
                    }
                    blockLayouts.add(layout)
                    toBeLoaded += layout.numberOfItems

                    // Si blockLayouts est vide, on ne tagge aucune impression
                }
                currentIndex++
                scrollIndex += layout.numberOfItems
            }
        }
        if (blockLayouts.isNotEmpty()) {
            AnalyticsHelper.ContentList.tagScrollLevel(page, scrollIndex / pageSize)
        }
        return blockLayouts
    }

}
