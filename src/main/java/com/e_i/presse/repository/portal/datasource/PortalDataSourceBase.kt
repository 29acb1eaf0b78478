/*
 * Turns each page of a portal, fetched through PortalRepository according to the menu type, into a
 * flat list of PortalItemBase rows for an item-keyed paged list. convertSpecificData walks the
 * portal's blocks in order and converts each into title, content, link and widget rows. Between
 * blocks it injects auto-promotion, the Libra Memoria module and subclass rows; it then weaves ads
 * in and, on the first page, a kiosk promotion. The last row of each page carries a PageData,
 * which the paging base reads back through getKeyFromValue to choose the next request. Counters
 * such as globalIndex and globalBlockIndex live on the instance, so ad spacing and block numbering
 * continue from page to page.
 */
package com.e_i.presse.repository.portal.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.businessmodel.portal.PortalSpecification
import com.e_i.presse.businessmodel.portal.ad.AdElement
import com.e_i.presse.businessmodel.portal.ad.AdPartnerAdElement
import com.e_i.presse.businessmodel.portal.ad.GamAdElement
import com.e_i.presse.businessmodel.portal.block.AdBlock
import com.e_i.presse.businessmodel.portal.block.ContentListBlock
import com.e_i.presse.businessmodel.portal.block.CtaBlock
import com.e_i.presse.businessmodel.portal.block.EntityBlock
import com.e_i.presse.businessmodel.portal.block.HtmlBlock
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.businessmodel.portal.block.RecordsBlock
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.portal.PortalRepository
import com.e_i.presse.repository.portal.items.AdListItem
import com.e_i.presse.repository.portal.items.AdPartnerAdItem
import com.e_i.presse.repository.portal.items.AutoPromoItem
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.CtaItem
import com.e_i.presse.repository.portal.items.DigitekaItem
import com.e_i.presse.repository.portal.items.DigitekaTitleItem
import com.e_i.presse.repository.portal.items.EntityItem
import com.e_i.presse.repository.portal.items.GalleryItem
import com.e_i.presse.repository.portal.items.GamAdItem
import com.e_i.presse.repository.portal.items.HtmlItem
import com.e_i.presse.repository.portal.items.KioskPromoItem
import com.e_i.presse.repository.portal.items.LibraMemoriaItem
import com.e_i.presse.repository.portal.items.MagazineItem
import com.e_i.presse.repository.portal.items.MenuItem
import com.e_i.presse.repository.portal.items.MoreLinkItem
import com.e_i.presse.repository.portal.items.PictoLinksItem
import com.e_i.presse.repository.portal.items.PollItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.PromotionItem
import com.e_i.presse.repository.portal.items.RecordSetsItem
import com.e_i.presse.repository.portal.items.TitleAltItem
import com.e_i.presse.repository.portal.items.TitleItem

/**
 * Subclasses supply the five abstract hooks. isUserSubscribed suppresses CTA and ad blocks, and
 * the two should...Displayed flags gate which ad kinds may be inserted at all.
 */
abstract class PortalDataSourceBase(private val portalRepository: PortalRepository,
                                    internal val skinRepository: SkinRepository,
                                    private val shouldGamAdsBeDisplayed: Boolean, private val shouldPartnerAdsBeDisplayed: Boolean,
                                    isUserAuthenticated: Boolean, private val isUserSubscribed: Boolean,
                                    private val menu: MenuBase?, appExecutors: AppExecutors) :
        ItemKeyedDataSourceBase<PortalDataSourceBase.PageData, PortalItemBase, Portal>(isUserAuthenticated, appExecutors)
{
    /**
     * Paging key stored on the last row of a page; currentPageNumber comes from the data source's
     * own counter, not from the response.
     */
    class PageData(val currentPageNumber: Int, val hasNextPage: Boolean)
    {
        /**
         * Page requested after this one, e.g. 3 after page 2.
         */
        val nextPageNumber get() = currentPageNumber + 1
    }

    /**
     * Captured from the portal on each first page; a simple list never advances globalBlockIndex
     * and places Libra Memoria by row count instead of by block number.
     */
    internal var isSimpleContentList = false
    internal var isEventPortal = false

    /**
     * Starts at the menu's targetPage for MenuListContent (else 1) and grows by one for each later
     * page converted.
     */
    private var currentPageNumber = 1
    private var skin: Skin? = null
    /**
     * 1-based running position used to space or place ads; it counts inserted ads and rows that
     * can precede an ad, and is reset only when a first page is converted.
     */
    private var globalIndex = 1
    private var partnerAdIndex = 0
    private var gamAdIndex = 0
    /**
     * Blocks converted so far in non-simple portals, across pages; 0 marks the first block and 2
     * the third.
     */
    private var globalBlockIndex = 0
    /**
     * Limits Libra Memoria to one injection per instance; nothing here clears it.
     */
    private var libraHasBeenInjected = false
    private var mustDisplayAds = false
    private var mustDisplayLibraMemoria = false
    private var mustDisplayKioskPromo = false

    /**
     * Set once per first page; postValue hands the value to the main thread later, so observers
     * may receive it after the rows are returned.
     */
    val portalSpecificationLiveData = MutableLiveData<PortalSpecification>()

    public override fun convertSpecificData(portal: Portal, isFirstPageToLoad: Boolean): MutableList<PortalItemBase>
    {
        // Only the page counter and globalIndex are reset here; globalBlockIndex, the ad indexes
        // and the Libra flag keep their values.
        if (isFirstPageToLoad)
        {
            currentPageNumber = (menu as? MenuListContent)?.targetPage ?: 1
            globalIndex = 1
            isSimpleContentList = portal.isSimpleList
            isEventPortal = portal.isEventPortal
            mustDisplayKioskPromo = portal.displayKioskPromotion
            mustDisplayLibraMemoria = portal.displayLibraPromotion
            mustDisplayAds = portal.displayAdElement

            // The also block runs before postValue, so the skin field is assigned synchronously
            // and is ready for injectPinnedItems below. The title falls back to the menu title,
            // and event portals take the skin's title when a skin is found.
            portalSpecificationLiveData.postValue(PortalSpecification().also {
                it.title = portal.title ?: menu?.title
                it.url = portal.url
                it.editionCode = portal.editionCode
                it.skinKey = portal.skinKey
                it.isSimpleList = isSimpleContentList
                it.mustDisplayKioskPromo = mustDisplayKioskPromo
                it.pianoAnalyticProperties = portal.pianoAnalyticProperties
                it.isBookmarkable = portal.isBookmarkable

                // When skinKey is null or the lookup returns null, the skin field keeps whatever
                // it held before.
                it.skinKey?.let { skinKey ->
                    skinRepository.getSkinValueByKey(skinKey).let { skin ->
                        if (skin != null)
                        {
                            this.skin = skin
                            if (isEventPortal) it.title = skin.title
                        }
                    }
                }
            })
        }
        else
        {
            currentPageNumber += 1
        }

        var items: MutableList<PortalItemBase> = mutableListOf()

        if (isFirstPageToLoad)
        {
            // Pinned rows come first and only on the first page, before any block rows.
            injectPinnedItems(items, portal, skin)
        }

        // Blocks of any other type add no rows but still go through the auto-promo, Libra and
        // injectSpecificItems steps below.
        for (block in portal)
        {
            when (block)
            {
                is ContentListBlock ->
                {
                    convertContentListBlock(block, items)
                }
                is CtaBlock ->
                {
                    if (!isUserSubscribed)
                    {
                        items.add(CtaItem(block.skinKey, block.title, block.description, block.links))
                    }
                }
                is HtmlBlock ->
                {
                    if (block.title != null) items.add(TitleItem(block.skinKey, block.title))
                    items.add(HtmlItem(block.skinKey, block.html, block.height))
                }
                is AdBlock ->
                {
                    if (!isUserSubscribed && shouldGamAdsBeDisplayed)
                    {
                        // Each ad in the block becomes one GAM row whose targeting is merged with
                        // the portal URL.
                        items.add(AdListItem(block.skinKey, block.title, block.ads.map { GamAdItem(GamAdLoader.getAdTargetingForPortal(it.targeting, portal.url)) }, block.moreLink))
                    }
                }
                is EntityBlock ->
                {
                    items.add(EntityItem(block.skinKey, block.title, block.backgroundImageUrl, block.entities, block.moreLink))
                }
                is PollBlock ->
                {
                    items.add(PollItem(block.skinKey, block.key, block.headline, block.title, block.isOpen, block.isProtected, block.canDisplayResults, block.link, block.options, block.numberOfVotes, block.isCompact))
                }
                is RecordsBlock ->
                {
                    convertRecordsBlock(block, items)
                }
            }

            // For non-simple portals this is true only after the very first block converted.
            // Simple lists keep globalBlockIndex unchanged, so while it is 0 this runs after every
            // block.
            if (globalBlockIndex == 0)
            {
                if (portal.autoPromotionModules != null && portal.autoPromotionModules!!.isNotEmpty())
                {
                    items.add(AutoPromoItem(portal.autoPromotionModules))
                }
            }

            // Fires once all flags allow it, either when a simple list already has
            // MODULE_POSITION_ON_CONTENT_LIST rows or right after the third block of a block
            // portal.
            if (!libraHasBeenInjected && mustDisplayLibraMemoria && ApplicationData.shouldLibraBeDisplayed() && LibraMemoriaHelper.shouldLibraBePlaced(portal.url)
                    && ((isSimpleContentList && items.size >= LibraMemoriaHelper.MODULE_POSITION_ON_CONTENT_LIST) || globalBlockIndex == 2))
            {
                val item = LibraMemoriaHelper.getEditionBaseUrl(portal.url)?.let { LibraMemoriaItem(it) }
                if (item != null)
                {
                    if (isSimpleContentList)
                    {
                        // The row becomes the MODULE_POSITION_ON_CONTENT_LIST-th row; the size
                        // check above keeps this index within the list.
                        items.add(LibraMemoriaHelper.MODULE_POSITION_ON_CONTENT_LIST - 1, item)
                    }
                    else
                    {
                        items.add(item)
                    }
                    // Only set when an edition URL exists, so a null URL lets a later block retry.
                    libraHasBeenInjected = true
                }
            }

            // Runs after the promo and Libra steps, so subclass rows follow them; simple lists
            // always pass the same block index.
            injectSpecificItems(items, globalBlockIndex, portal)

            if (!isSimpleContentList) globalBlockIndex++
        }

        // Ads are woven in after every block so spacing covers the whole page; the result is a new
        // list that replaces items.
        if ((shouldGamAdsBeDisplayed || shouldPartnerAdsBeDisplayed) && mustDisplayAds)
        {
            items = getItemsWithAds(items, portal)
        }

        if (isFirstPageToLoad)
        {
            // When fewer than 11 regular rows exist, the loop ends with index equal to the regular
            // count, which is then used as a position.
            if (ApplicationData.isKioskFeatureActivated() && mustDisplayKioskPromo)
            {
                // Counts regular items; once 11 are reached it becomes the position right after the current item
                var index = 0
                for ((i, portalItem) in items.withIndex())
                {
                    if (portalItem !is MenuItem && portalItem !is PromotionItem && portalItem !is TitleItem && portalItem !is DigitekaTitleItem && portalItem !is PictoLinksItem && portalItem !is MoreLinkItem)
                    {
                        index++
                    }
                    if (index >= 11)
                    {
                        index = i + 1
                        break
                    }
                }
                // Moves index forward while the row before it is header-like or the row at it is a
                // MoreLinkItem. Each step needs that row to exist, so index never exceeds
                // items.size and the insert is in range, even for an empty list (index 0).
                while (items.getOrNull(index - 1) is MenuItem || items.getOrNull(index - 1) is PromotionItem || items.getOrNull(index - 1) is TitleItem || items.getOrNull(index - 1) is DigitekaTitleItem || items.getOrNull(index - 1) is PictoLinksItem || items.getOrNull(index) is MoreLinkItem)
                {
                    index++
                }
                items.add(index, KioskPromoItem())
            }
        }

        // A null hasNextPage counts as more pages, while an empty portal always ends paging. An
        // empty items list leaves no key at all.
        items.lastOrNull()?.pageData = PageData(currentPageNumber, portal.isNotEmpty() && portal.hasNextPage != false)

        return items
    }

    public override fun getKeyFromValue(value: PortalItemBase?): PageData?
    {
        // A row without pageData yields null, which hasMorePagesToLoad treats as the end.
        return value?.pageData
    }

    public override fun getPage(pageData: PageData?, pageSize: Int): LiveData<ResourceBase<Portal>>
    {
        // A null pageData means the initial load. MenuPortal prefers its portalKey over its url;
        // any other menu type gets a LiveData already holding a ResourceError.
        val callback = when (menu)
        {
            is MenuPortal ->
            {
                if (menu.portalKey.isEmpty() == false)
                {
                    portalRepository.getPortalByPortalKey(menu.portalKey, pageData?.nextPageNumber ?: 1)
                }
                else
                {
                    portalRepository.getPortalByUrl(menu.url, pageData?.nextPageNumber ?: 1)
                }
            }
            is MenuListContent ->
            {
                // The keyword is passed as the URL; the first request uses targetPage, e.g. 3, and
                // later ones 4, 5 and so on.
                portalRepository.getPortalByUrl(menu.keyword, (pageData?.nextPageNumber ?: menu.targetPage))
            }
            else -> MediatorLiveData<ResourceBase<Portal>>().apply { postValue(ResourceError("wrong menu type")) }
        }
        return callback
    }

    public override fun hasMorePagesToLoad(pageData: PageData?): Boolean
    {
        // Both a null key and a null flag count as no more pages.
        return pageData?.hasNextPage == true
    }

    private fun convertContentListBlock(block: ContentListBlock, items: MutableList<PortalItemBase>)
    {
        block.title.let {
            if (it != null)
            {
                // Gallery and magazine blocks get the alternate title row; every other model gets
                // the plain one.
                when (block.model)
                {
                    BlockModel.GALLERY, BlockModel.MAGAZINE ->
                    {
                        items.add(TitleAltItem(it, null, block.skinKey, block.model))
                    }
                    else ->
                    {
                        items.add(TitleItem(block.skinKey, it, block.model))
                    }
                }
            }
        }

        // The subclass decides per block index; simple lists build the row without index or title.
        if (canAddPictoLinks(globalBlockIndex))
        {
            block.pictoLinks?.let {
                if (isSimpleContentList)
                {
                    items.add(PictoLinksItem(block.skinKey, it, block.model))
                }
                else
                {
                    items.add(PictoLinksItem(block.skinKey, it, block.model, globalBlockIndex, block.title))
                }
            }
        }

        // Gallery and magazine wrap all contents into a single row; the other models emit one
        // ContentItem per content, in block order.
        when (block.model)
        {
            BlockModel.GALLERY ->
            {
                items.add(GalleryItem(block.skinKey, getContentItems(block, block.items)))
            }
            BlockModel.MAGAZINE ->
            {
                items.add(MagazineItem(block.skinKey, getContentItems(block, block.items)))
            }
            BlockModel.HEADLINE_LIST ->
            {
                block.items.forEachIndexed { i, content ->
                    when (i)
                    {
                        // The first content is always the header, whatever its displayStyle.
                        0 -> items.add(ContentItem(block.skinKey, ContentItem.ContentItemType.HEADER, content, i, block.model, block.title, globalBlockIndex))
                        else -> items.add(ContentItem(block.skinKey, when (content.displayStyle)
                        {
                            ContentLight.DisplayStyle.ALTERNATE -> ContentItem.ContentItemType.HIGHLIGHTED
                            else -> ContentItem.ContentItemType.REGULAR
                        }, content, i, block.model, block.title, globalBlockIndex))
                    }
                }
            }
            BlockModel.PORTAL_HIGHLIGHTED ->
            {
                // Positions decide the type here and displayStyle is ignored: 0 is the event
                // header, 1 and 2 the alternate header, the rest regular.
                block.items.forEachIndexed { i, content ->
                    items.add(ContentItem(block.skinKey, when (i)
                    {
                        0 -> ContentItem.ContentItemType.EVENT_HEADER
                        1, 2 -> ContentItem.ContentItemType.EVENT_HEADER_ALT
                        else -> ContentItem.ContentItemType.REGULAR
                    }, content, i, block.model, block.title, globalBlockIndex))
                }
            }
            BlockModel.TIMELINE ->
            {
                // Only the last entry is faded, so a one-item timeline shows a single faded row;
                // an empty block adds nothing.
                block.items.forEachIndexed { i, content ->
                    if (i < block.items.size - 1)
                    {
                        items.add(ContentItem(block.skinKey, ContentItem.ContentItemType.TIMELINE, content, i, block.model, block.title, globalBlockIndex))
                    }
                    else
                    {
                        items.add(ContentItem(block.skinKey, ContentItem.ContentItemType.TIMELINE_FADED, content, i, block.model, block.title, globalBlockIndex))
                    }
                }
            }
            else ->
            {
                block.items.forEachIndexed { i, content ->
                    items.add(ContentItem(block.skinKey, when (content.displayStyle)
                    {
                        ContentLight.DisplayStyle.ALTERNATE -> ContentItem.ContentItemType.HIGHLIGHTED
                        else -> ContentItem.ContentItemType.REGULAR
                    }, content, i, block.model, block.title, globalBlockIndex))
                }
            }
        }

        // Appended after the content rows, which is why ad and kiosk placement avoid inserting
        // directly before a MoreLinkItem.
        block.moreLink?.let {
            items.add(MoreLinkItem(block.skinKey, it, block.model, block.title, globalBlockIndex))
        }
    }

    private fun convertRecordsBlock(block: RecordsBlock, items: MutableList<PortalItemBase>)
    {
        // Shared across all record sets, so sets of 3 and 2 records get indexes 0–4 rather than
        // restarting at 0.
        var recordsIndex = 0
        val listRecord = block.recordSets.map {
            RecordSetsItem.RecordSetItem(it.title, it.records.map { item ->
                ContentItem(null, ContentItem.ContentItemType.RECORD, item, recordsIndex++, null, block.title, globalBlockIndex)
            }, it.moreLink)
        }.toMutableList()
        items.add(RecordSetsItem(block.title, block.subTitle, listRecord))
    }

    private fun getContentItems(block: ContentListBlock, contents: List<ContentLight>): MutableList<ContentItem>
    {
        // Index i is the content's position within the block, for gallery and magazine rows.
        return contents.mapIndexed { i, content ->
            ContentItem(block.skinKey, ContentItem.ContentItemType.REGULAR, content, i, block.model, block.title, globalBlockIndex)
        }.toMutableList()
    }

    /****************************************************************
     * Injections For Ads
     ****************************************************************/
    private fun getItemsWithAds(items: MutableList<PortalItemBase>, portal: Portal): MutableList<PortalItemBase>
    {
        // Event portals place ads at the positions the portal lists; with no adElements the rows
        // are copied without ads.
        return if (isEventPortal)
        {
            portal.adElements?.let {
                getItemsWithPortalAds(items, portal.url, it)
            } ?: items.toMutableList()
        }
        else
        {
            getItemsWithCommonAds(items, portal)
        }
    }

    private fun getItemsWithCommonAds(items: MutableList<PortalItemBase>, portal: Portal): MutableList<PortalItemBase>
    {
        val newItems: MutableList<PortalItemBase> = mutableListOf()

        items.forEachIndexed { i, item ->
            var itemHasBeenAdded = false
            // A slot exists before row 0 and before any row whose predecessor is not header-like,
            // unless the row itself is a MoreLinkItem.
            if (i == 0 || (i > 0 && items.getOrNull(i - 1) != null && items.getOrNull(i - 1) !is MenuItem && items.getOrNull(i - 1) !is PromotionItem && items.getOrNull(i - 1) !is TitleItem && items.getOrNull(i - 1) !is DigitekaTitleItem && items.getOrNull(i - 1) !is DigitekaItem && items.getOrNull(i - 1) !is PictoLinksItem && items.getOrNull(i) != null && items.getOrNull(i) !is MoreLinkItem))
            {
                val adSpacing = SessionData.getAdSpacing()
                if (shouldGamAdsBeDisplayed)
                {
                    // GAM is checked first; if it is inserted, globalIndex advances, so the
                    // partner check sees the next position, e.g. GAM at 4 and partner tested at 5.
                    if (portal.targeting != null && adSpacing.mustInsertDfpAd(globalIndex))
                    {
                        // The subclass appends to newItems, so the ad lands just before the
                        // current row.
                        addGamAdItem(newItems, gamAdIndex, portal)
                        gamAdIndex++
                        globalIndex++
                    }
                }
                if (shouldPartnerAdsBeDisplayed)
                {
                    if (adSpacing.mustInsertPartnerAd(globalIndex))
                    {
                        addPartnerAdItem(newItems, partnerAdIndex)
                        partnerAdIndex++
                        globalIndex++
                    }
                }
                itemHasBeenAdded = true
            }
            newItems.add(item)
            // Rows without a slot do not advance globalIndex, so spacing counts only slot
            // positions and ads.
            if (itemHasBeenAdded) globalIndex++
        }
        return newItems
    }

    private fun getItemsWithPortalAds(items: MutableList<PortalItemBase>, portalUrl: String?, adElements: List<AdElement>): MutableList<PortalItemBase>
    {
        val newItems: MutableList<PortalItemBase> = mutableListOf()
        // Keyed by displayPosition; with duplicate positions toMap keeps the last element.
        // Positions never reached by globalIndex get no ad, including any past the last row.
        adElements.map { it.displayPosition to it }.toMap().let { map ->
            items.forEach { item ->
                map[globalIndex]?.also { adElement ->
                    when (adElement)
                    {
                        is GamAdElement ->
                        {
                            if (shouldGamAdsBeDisplayed)
                            {
                                // The ad goes before the current row; an element whose kind is
                                // disabled is skipped without advancing globalIndex.
                                newItems.add(GamAdItem(GamAdLoader.getAdTargetingForPortal(adElement.targeting, portalUrl)))
                                globalIndex++
                            }
                        }
                        is AdPartnerAdElement ->
                        {
                            if (shouldPartnerAdsBeDisplayed)
                            {
                                newItems.add(AdPartnerAdItem(partnerAdIndex))
                                partnerAdIndex++
                                globalIndex++
                            }
                        }
                    }
                }
                newItems.add(item)
                // 1 xor 1 is 0, so header-like and Digiteka rows leave globalIndex unchanged while
                // others add 1. For example, [Title, A, B] with an ad at 2 gives [Title, A, ad,
                // B].
                globalIndex += 1 xor when (item)
                {
                    is MenuItem, is TitleItem, is MoreLinkItem, is PictoLinksItem, is PromotionItem, is DigitekaTitleItem -> 1
                    is DigitekaItem -> 1
                    else -> 0
                }
            }
        }
        return newItems
    }

    /**
     * Decides per block index whether a content block may show its picto links.
     */
    abstract fun canAddPictoLinks(globalBlockIndex: Int): Boolean

    /**
     * Called only on the first page, before any block rows; skin may be null.
     */
    abstract fun injectPinnedItems(items: MutableList<PortalItemBase>, portal: Portal, skin: Skin?)

    /**
     * Called after each block with the running block index, which stays fixed for simple lists.
     */
    abstract fun injectSpecificItems(items: MutableList<PortalItemBase>, blockIndex: Int, portal: Portal)

    /**
     * Must append the ad to the given list; gamAdIndex counts GAM ads inserted so far and is
     * advanced by the caller.
     */
    abstract fun addGamAdItem(items: MutableList<PortalItemBase>, gamAdIndex: Int, portal: Portal)

    /**
     * Must append the partner ad to the given list; index counts partner ads inserted so far.
     */
    abstract fun addPartnerAdItem(items: MutableList<PortalItemBase>, index: Int)
}
