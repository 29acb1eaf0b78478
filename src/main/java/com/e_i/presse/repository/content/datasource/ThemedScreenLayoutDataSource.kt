/*
 * Supplies the item-building hooks that ScreenLayoutDataSourceBase calls for a themed layout. Per
 * block, the base class calls addHeaderItem, then processGalleryBlock, processMagazineBlock or
 * processDefaultBlock by block model, adds a more link or footer, and calls addSpecificItems;
 * addDfpItem is called while ads are spliced in, and addPostAdCalculationItems last. The
 * shouldGenericModuleBePlaced flag is shared with the base, which also sends it with each content
 * request. Event content is never prepended here, because shouldRequestEvent is fixed to false,
 * and the private constructor leaves the nested Factory as the way to get instances.
 */
package com.e_i.presse.repository.content.datasource

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.dfpads.ListByBlockType
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.repository.content.`object`.BlockListLinkHeaderItem
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem
import com.e_i.presse.repository.content.`object`.ListLinkItem
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem
import com.e_i.presse.repository.portal.items.TitleAltItem
import com.e_i.presse.repository.portal.items.TitleItem

/**
 * Implementation of [ItemKeyedDataSource] for a [ScreenLayoutDataSourceBase]
 *
 * @param page The screen layout that contains the blocks to load
 * @param contentRepository [ContentRepository.getContentsByBlock]
 * @param eventRepository [SkinRepository.getSkinValueByKey]
 * @param isUserAuthenticated Whether the user is authenticated or not
 */
class ThemedScreenLayoutDataSource private constructor(private val page: ThemedScreenLayout,
                                                       contentRepository: ContentRepository,
                                                       eventRepository: SkinRepository, adSpacing: AdSpacing,
                                                       isUserAuthenticated: Boolean,
                                                       shouldAdsBePlaced : Boolean,
                                                       shouldDfpAdsBePlaced : Boolean,
                                                       appExecutors: AppExecutors) : ScreenLayoutDataSourceBase(page, contentRepository, eventRepository, adSpacing,
        isUserAuthenticated, shouldRequestEvent = false,
        shouldAdsBePlaced = shouldAdsBePlaced, shouldDfpAdsBePlaced = shouldDfpAdsBePlaced, appExecutors = appExecutors) {

    /**
     * Factory to create [ThemedScreenLayoutDataSource]s
     */
    class Factory (private val page : ThemedScreenLayout,
                   private val contentRepository : ContentRepository,
                   private val eventRepository : SkinRepository,
                   private val adSpacing: AdSpacing, isUserAuthenticated : Boolean,
                   private val shouldAdsBePlaced : Boolean,
                   private val shouldDfpAdsBePlaced : Boolean,
                   private val executors: AppExecutors): ScreenLayoutDataSourceBase.Factory(isUserAuthenticated, appExecutors = executors){
        /**
         * Each call builds a fresh instance, so the base counters for ads, ad positions and block
         * indexes start again from their initial values.
         */
        override fun createDataSource(): ItemKeyedDataSourceBase<KeywordBlockLayout, ItemBase, KeywordBlockList> {
            // isUserAuthenticated is read from the inherited factory property, since this factory
            // does not keep that constructor argument itself.
            return ThemedScreenLayoutDataSource(page, contentRepository, eventRepository, adSpacing, isUserAuthenticated, shouldAdsBePlaced = shouldAdsBePlaced, shouldDfpAdsBePlaced = shouldDfpAdsBePlaced,  appExecutors = executors)
        }
    }

    override fun addDfpItem(items: MutableList<ItemBase>, adNumber: Int, targeting: DfpTargeting) {
        // adNumber comes from the base counter that rises with each inserted ad, so each ad gets
        // the next position in the main list of this page.
        items.add(DfpAdItem(GamAdLoader.getAdTargetingForPositionInMainList(adNumber, ListByBlockType.MAIN_LIST, page, targeting)))
    }

    override fun addHeaderItem(items: MutableList<ItemBase>, blockLayout: KeywordBlockLayout, links: List<ListLink>, isFirstPage: Boolean, blockIndex: Int) {
        // The first block of the first page gets no title; for example, blockIndex 0 on the first
        // page is skipped, while blockIndex 1 gets its title.
        if (!(isFirstPage && blockIndex == 0)) {
            // Blocks without a title add no title item; galleries and magazines use the alternate
            // title item, and every other model uses the regular one.
            blockLayout.title?.let { title ->
                when(blockLayout.blockModel){
                    BlockModel.GALLERY,
                    BlockModel.MAGAZINE -> items.add(TitleAltItem(title))
                    else -> items.add(TitleItem(subtitle = null, title = title, blockModel = blockLayout.blockModel))
                }
            }

        }

        // Unlike the title, the link header is also added for the first block of the first page.
        if (!links.isEmpty()) {
            // A skin value is looked up only for links with a non-empty skin key; the tracking
            // detail is "1" for the first block of the first page and computed from the index and
            // layout otherwise.
            items.add(BlockListLinkHeaderItem(links.map { ListLinkItem.convert(it, if (!it.skinKey.isNullOrEmpty()) skinRepository.getSkinValueByKey(it.skinKey) else null) },
                    blockLayout.blockModel, if(isFirstPage && blockIndex == 0) "1" else BlockListLinkHeaderItem.getTrackingDetail(blockIndex, blockLayout)))
        }
    }

    override fun addPostAdCalculationItems(items: MutableList<ItemBase>, isFirstPage: Boolean) {
        // Nothing to add after the ads for themed layouts
    }

    override fun addSpecificItems(items: MutableList<ItemBase>, block: KeywordBlock, blockLayout: KeywordBlockLayout, blocsAutoRedac: MutableList<BlocAutoRedacContent>?, isFirstPage: Boolean,blockIndex: Int) {
        // We add bloc autoredac if any
        if (shouldGenericModuleBePlaced && blocsAutoRedac != null && blocsAutoRedac.isNotEmpty()) {
            // The whole list goes into a single item, placed after the first block processed in
            // which the list is non-empty.
            items.add(BlocAutoRedacItem(blocsAutoRedac))
            // Clearing the flag keeps the module from being added again for the life of this
            // instance, and later content requests carry the cleared flag.
            shouldGenericModuleBePlaced = false
        }

        // We check if we have to add a Libra element
        if (isFirstPage && blockIndex == 0 && ApplicationData.shouldLibraBeDisplayed()) {
            // The Libra item is only considered under the first block of the first page, once the
            // app-wide check allows it.
            if (LibraMemoriaHelper.shouldLibraBePlaced(page.url)) {
                val editionBaseUrl = LibraMemoriaHelper.getEditionBaseUrl(page.url)
                // A null or empty edition URL adds nothing rather than an item without a target.
                if (!editionBaseUrl.isNullOrEmpty()) {
                    items.add(LibraMemoriaItem(editionBaseUrl))
                }
            }
        }
    }

    override fun processDefaultBlock(items: MutableList<ItemBase>, block: KeywordBlock, isFirstPage: Boolean, blockIndex : Int) {
        // One content item per content, in order; an empty block adds nothing here, leaving only
        // its header and its more link or footer.
        for (content in block.contents) {
            items.add(ContentItem(content))
        }
    }

    override fun processGalleryBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        // The whole gallery is one item, so ad insertion in the base treats it as a single slot.
        items.add(MediaGalleryItem(block.contents))
    }

    override fun processMagazineBlock(items: MutableList<ItemBase>, block: KeywordBlock) {
        // Like galleries, the whole magazine is one item and one slot for ad placement.
        items.add(MagazineItem(block.contents))
    }

}
