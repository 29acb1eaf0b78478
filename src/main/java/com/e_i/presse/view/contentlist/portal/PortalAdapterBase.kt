/*
 * Turns a paged list of portal items into many kinds of list rows. It picks a view type from each
 * item's class and sub-type, builds the matching view holder, then binds it with extra context:
 * list position, reading-history state, ads, kiosk data and consent script. The adapter is also
 * the callback for every nested holder, and it forwards their clicks and scrolls to the single
 * listener L, sometimes reordering the arguments. Holders that implement HotUpdatable are tracked
 * while attached. This lets consent script, kiosk promo data, poll results and partner ads reach
 * visible rows without a full rebind.
 */
package com.e_i.presse.view.contentlist.portal

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper
import com.e_i.presse.helpers.dfpads.AdListenerBase
import com.e_i.presse.helpers.kiosk.KioskPromoHelper
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.portal.items.AdListItem
import com.e_i.presse.repository.portal.items.AdPartnerAdItem
import com.e_i.presse.repository.portal.items.AutoPromoItem
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.CtaItem
import com.e_i.presse.repository.portal.items.CustomItem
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
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.contentlist.viewholder.AdPartnerAdViewHolder
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder
import com.e_i.presse.view.contentlist.viewholder.ContentCellAlternateViewHolder
import com.e_i.presse.view.contentlist.viewholder.ContentCellFolderHeaderViewHolder
import com.e_i.presse.view.contentlist.viewholder.ContentCellHeaderViewHolder
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder
import com.e_i.presse.view.contentlist.viewholder.GamAdViewHolder
import com.e_i.presse.view.contentlist.viewholder.LibraMemoriaViewHolder
import com.e_i.presse.view.contentlist.viewholder.TitleAltViewHolder
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacMultiViewHolder
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacSingleViewHolder
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacViewHolderBase
import com.e_i.presse.view.contentlist.viewholder.custom.CustomCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.GalleryCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.MagazineCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.kioskpromo.KioskPromoViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.AdListViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.ContentCellEventHeaderAltViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.ContentCellEventHeaderViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.ContentCellTimelineFadedViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.ContentCellTimelineViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.CtaViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.EntityViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.HotUpdatable
import com.e_i.presse.view.contentlist.viewholder.portal.HtmlViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.MenuViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.MoreLinkViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.PictoLinksViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.PollViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.PortalViewHolderBase
import com.e_i.presse.view.contentlist.viewholder.portal.PromotionInPortalViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.RecordSetsViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.TitleViewHolder

/**
 * Implements each holder's Listener interface, so holders receive `this` as their callback and
 * never see L directly. The Provider supplies the width used when loading and laying out ads.
 */
abstract class PortalAdapterBase<L: PortalAdapterListenerBase> (private val gamLoader: GamAdLoader, private val provider: Provider, val listener: L): PagedListWithLoaderAdapterBase<PortalItemBase>(listener,
    DIFF_CALLBACK
), PictoLinksViewHolder.Listener, ContentCellFolderHeaderViewHolder.Listener, ContentCellRegularViewHolder.Listener,
    ContentCellAlternateViewHolder.Listener, CustomCellViewHolder.Listener, CtaViewHolder.Listener, AdListViewHolder.Listener,
    EntityViewHolder.Listener, MoreLinkViewHolder.Listener, HtmlViewHolder.Listener, PollViewHolder.Listener,
    BlocAutoRedacViewHolderBase.Listener, KioskPromoViewHolder.Listener, LibraMemoriaViewHolder.Listener,
    RecordSetsViewHolder.Listener, AdPartnerHelper.Listener {

    companion object {

        /**
         * Item identity uses equals, so an item counts as the same only when == holds. Content
         * equality is delegated to each item's own areContentTheSame.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<PortalItemBase> =
                object : DiffUtil.ItemCallback<PortalItemBase>() {

                    override fun areItemsTheSame(oldItem: PortalItemBase, newItem: PortalItemBase): Boolean {
                        return oldItem == newItem
                    }

                    override fun areContentsTheSame(oldItem: PortalItemBase, newItem: PortalItemBase): Boolean =
                        oldItem.areContentTheSame(newItem)
                }

        /**
         * Each view type must be unique. getItemViewType and getViewHolder must stay in step: a
         * type returned by the first with no branch in the second falls back to a regular content
         * cell.
         */
        private const val MENU_TYPE = 0
        private const val PICTO_LINKS_TYPE = 1
        private const val PROMOTION_TYPE = 2
        private const val TITLE_TYPE = 3
        private const val TITLE_ALT_TYPE = 4
        private const val MORE_LINK_TYPE = 5
        private const val CONTENT_HEADER_TYPE = 6
        private const val CONTENT_HEADER_NO_IMAGE_TYPE = 7
        private const val CONTENT_HEADER_FOLDER_TYPE = 8
        private const val CONTENT_HEADER_FOLDER_NO_IMAGE_TYPE = 9
        private const val CONTENT_EVENT_HEADER_TYPE = 10
        private const val CONTENT_EVENT_HEADER_ALT_TYPE = 11
        private const val CONTENT_TIMELINE_TYPE = 12
        private const val CONTENT_TIMELINE_FADED_TYPE = 13
        private const val CONTENT_HIGHLIGHTED_TYPE = 14
        private const val CONTENT_REGULAR_TYPE = 15
        private const val MAGAZINE_TYPE = 16
        private const val GALLERY_TYPE = 17
        private const val CTA_TYPE = 18
        private const val HTML_TYPE = 19
        private const val ENTITY_TYPE = 20
        private const val POLL_TYPE = 21
        private const val RECORDS_TYPE = 22
        private const val AD_LIST_TYPE = 23
        private const val AUTO_PROMO_SINGLE_TYPE = 24
        private const val AUTO_PROMO_DOUBLE_TYPE = 25
        private const val KIOSK_PROMO_TYPE = 26
        private const val LIBRA_MEMORIA_TYPE = 27
        private const val GAM_AD_TYPE = 28
        private const val PARTNER_AD_TYPE = 29
    }

    val historyStateHelper: NavigationHistoryHelper

    init {
        // Fetched once when the adapter is built. It supplies each regular content cell's
        // reading-history state at bind time.
        historyStateHelper = BaseApplication.getApplication().navigationHistoryHelper
    }

    override fun userHasClickedOnLink(position: Int) {
        listener.userHasClickedOnLink(position)
    }

    /**
     * Branches first on the holder class and then on the item class, so a holder/item pair that
     * does not match binds nothing. After the type-specific bind, any item carrying pageData
     * reports its position to the listener, whatever kind of holder showed it.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: PortalItemBase) {
        if(holder is EntityViewHolder){
            if(item is EntityItem){
                // En tête de liste, un bloc d'entité sans titre est affiché sans titre
                if(position == 0){
                    if(item.title.isNullOrEmpty()){
                        holder.bindViewWithoutTitle(item)
                    }
                    else{
                        holder.bindView(item)
                    }
                }
                else {
                    holder.bindView(item)
                }
            }
        }
        else if(holder is PortalViewHolderBase<*>){
            holder.bind(item)
            // An HTML holder receives the consent script only if one is already set. If it is set
            // later, the consentJavaScript setter pushes it to attached HTML holders.
            if(holder is HtmlViewHolder) {
                consentJavaScript?.let {
                    holder.setConsentJavaScript(it)
                }
            }
        }
        else if(holder is ContentCellRegularViewHolder){
            if(item is ContentItem){
                // Pas de séparateur si le contenu est le premier de sa section (en tête de liste ou après un titre, un lien "voir plus" ou des picto links)
                if(position == 0 || getItem(position - 1) is TitleItem || getItem(position - 1) is MoreLinkItem || position > 1 && getItem(position - 1) is PictoLinksItem){
                    holder.bindWithNoSeparator(item.content, historyStateHelper.getContentHistoryState(item.content), item.blockModel, item.skinKey)
                }
                else {
                    holder.bind(item.content, historyStateHelper.getContentHistoryState(item.content), item.blockModel, item.skinKey)
                }

                // Faded timeline rows get no click listener. The click reads adapterPosition when
                // it fires, so it reports the row's current position even after items above it
                // move.
                if(item.itemType != ContentItem.ContentItemType.TIMELINE_FADED){
                    holder.itemView.setOnClickListener { listener.userHasClickedOnContent(holder.adapterPosition) }
                }
            }
        }
        else if(holder is CustomCellViewHolder){
            if(item is CustomItem){
                // Restores the nested row's horizontal scroll from scrollPositions, keyed by
                // adapter position. It defaults to 0 when the map is null or has no entry for that
                // row.
                holder.bind(item.contentItems.map { it.content }, scrollPositions?.get(holder.adapterPosition) ?: 0, item.skinKey)
            }
        }
        else if(holder is BlocAutoRedacViewHolderBase){
            if(item is AutoPromoItem){
                holder.bind(item.contents)
            }
        }
        else if(holder is LibraMemoriaViewHolder){
            if(item is LibraMemoriaItem){
                holder.bind(item.editionRelativeBaseUrl)
            }
        }
        else if(holder is KioskPromoViewHolder){
            // Binds whatever kiosk data is held, which is null until setKioskPromoData is first
            // called.
            holder.bind(kioskPromoData)
        }
        else if(holder is AdViewHolder){
            if(item is GamAdItem){
                if(holder is AdListenerBase.LoadingListener) {
                    // The GAM ad is only requested when the holder is also a loading listener. The
                    // loader gets the position, the item's targeting, the available width and the
                    // holder as its callback.
                    holder.bind(gamLoader.loadAdAtPosition(position, item.targeting, provider.availableWidth, holder))
                }
            }
            else if(item is AdPartnerAdItem){
                // Partner ads are bound only while the list is on screen. Otherwise the holder
                // stays empty until checkPartnerAds runs, after the list becomes visible or the
                // loader is set.
                if(displayedOnScreen) {
                    holder.bind(adPartnerLoader?.getAd(this, item.index))
                }
            }
        }
        if (item.pageData != null) {
            listener.lastContentOfPageHasBeenBound(position)
        }
    }

    /**
     * Order of the is-checks matters. TitleAltItem is tested before TitleItem, so if it is also a
     * TitleItem it still gets TITLE_ALT_TYPE. Any unlisted item class becomes a regular content
     * cell.
     */
    override fun getItemViewType(position: Int, item: PortalItemBase): Int {
        return when (item) {
            is MenuItem -> MENU_TYPE
            is PictoLinksItem -> PICTO_LINKS_TYPE
            is PromotionItem -> PROMOTION_TYPE
            is TitleAltItem -> TITLE_ALT_TYPE
            is TitleItem -> TITLE_TYPE
            is MoreLinkItem -> MORE_LINK_TYPE
            is ContentItem -> when (item.itemType) {
                // Example: folder set and image null gives CONTENT_HEADER_FOLDER_NO_IMAGE_TYPE.
                // Folder null and image set gives CONTENT_HEADER_TYPE. Folder null and image null
                // gives CONTENT_HEADER_NO_IMAGE_TYPE.
                ContentItem.ContentItemType.HEADER ->
                    // Si le contenu est un dossier
                    if (item.content.folder != null) {
                        // Si le contenu a une image
                        if (item.content.image != null) {
                            CONTENT_HEADER_FOLDER_TYPE
                        }
                        else {
                            CONTENT_HEADER_FOLDER_NO_IMAGE_TYPE
                        }
                    }
                    // Si le contenu a une image
                    else if (item.content.image != null) {
                        CONTENT_HEADER_TYPE
                    }
                    else {
                        CONTENT_HEADER_NO_IMAGE_TYPE
                    }
                ContentItem.ContentItemType.EVENT_HEADER -> CONTENT_EVENT_HEADER_TYPE
                ContentItem.ContentItemType.EVENT_HEADER_ALT -> CONTENT_EVENT_HEADER_ALT_TYPE
                ContentItem.ContentItemType.TIMELINE -> CONTENT_TIMELINE_TYPE
                ContentItem.ContentItemType.TIMELINE_FADED -> CONTENT_TIMELINE_FADED_TYPE
                ContentItem.ContentItemType.HIGHLIGHTED -> CONTENT_HIGHLIGHTED_TYPE
                else -> CONTENT_REGULAR_TYPE
            }
            is MagazineItem -> MAGAZINE_TYPE
            is GalleryItem -> GALLERY_TYPE
            is CtaItem -> CTA_TYPE
            is HtmlItem -> HTML_TYPE
            is EntityItem -> ENTITY_TYPE
            is PollItem -> POLL_TYPE
            is RecordSetsItem -> RECORDS_TYPE
            is AdListItem -> AD_LIST_TYPE
            is AutoPromoItem -> {
                // Zero or one content gives the single layout; two or more give the multi layout.
                if(item.contents.size > 1){
                    AUTO_PROMO_DOUBLE_TYPE
                }
                else{
                    AUTO_PROMO_SINGLE_TYPE
                }
            }
            is KioskPromoItem -> KIOSK_PROMO_TYPE
            is LibraMemoriaItem -> LIBRA_MEMORIA_TYPE
            is GamAdItem -> GAM_AD_TYPE
            is AdPartnerAdItem -> PARTNER_AD_TYPE
            else -> CONTENT_REGULAR_TYPE
        }
    }

    override fun userHasClickedOnLink(position: Int, subPosition: Int) {
        listener.userHasClickedOnLink(position, subPosition)
    }

    /**
     * The folder, gallery and magazine holders receive sharedPool, so their inner lists reuse each
     * other's recycled views. Unknown view types produce a regular content cell.
     */
    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CONTENT_HEADER_FOLDER_TYPE -> ContentCellFolderHeaderViewHolder.newInstance(parent, this, sharedPool)
            CONTENT_HEADER_FOLDER_NO_IMAGE_TYPE -> ContentCellFolderHeaderViewHolder.newInstanceNoImage(parent, this, sharedPool)
            CONTENT_HEADER_TYPE -> ContentCellHeaderViewHolder.newInstance(parent, this)
            CONTENT_HEADER_NO_IMAGE_TYPE -> ContentCellHeaderViewHolder.newInstanceNoImage(parent, this)
            CONTENT_EVENT_HEADER_TYPE -> ContentCellEventHeaderViewHolder.newInstance(parent, this)
            CONTENT_EVENT_HEADER_ALT_TYPE -> ContentCellEventHeaderAltViewHolder.newInstance(parent, this)
            CONTENT_REGULAR_TYPE -> ContentCellRegularViewHolder.newInstance(parent, this)
            CONTENT_TIMELINE_TYPE -> ContentCellTimelineViewHolder.newInstance(parent, this)
            CONTENT_TIMELINE_FADED_TYPE -> ContentCellTimelineFadedViewHolder.newInstance(parent, this)
            CONTENT_HIGHLIGHTED_TYPE -> ContentCellAlternateViewHolder.newInstance(parent, this)
            GALLERY_TYPE -> GalleryCellViewHolder.newInstance(parent, this, sharedPool)
            MAGAZINE_TYPE -> MagazineCellViewHolder.newInstance(parent, this, sharedPool)
            CTA_TYPE -> CtaViewHolder.newInstance(parent, this)
            TITLE_TYPE -> TitleViewHolder.newInstance(parent)
            TITLE_ALT_TYPE -> TitleAltViewHolder.newInstance(parent)
            MORE_LINK_TYPE -> MoreLinkViewHolder.newInstance(parent, this)
            POLL_TYPE -> PollViewHolder.newInstance(parent, this)
            ENTITY_TYPE -> EntityViewHolder.newInstance(parent, this)
            HTML_TYPE -> HtmlViewHolder.newInstance(parent, this)
            RECORDS_TYPE -> RecordSetsViewHolder.newInstance(parent, this)
            PROMOTION_TYPE -> PromotionInPortalViewHolder.newInstance(parent)
            PICTO_LINKS_TYPE -> PictoLinksViewHolder.newInstance(parent, this)
            MENU_TYPE -> MenuViewHolder.newInstance(parent, this)
            // The ad list holder is sized from the provider's available width, the same width used
            // for GAM ad requests.
            AD_LIST_TYPE -> AdListViewHolder.newInstance(parent, provider.availableWidth, this)
            AUTO_PROMO_SINGLE_TYPE -> BlocAutoRedacSingleViewHolder.newInstance(parent, this)
            AUTO_PROMO_DOUBLE_TYPE -> BlocAutoRedacMultiViewHolder.newInstance(parent, this)
            KIOSK_PROMO_TYPE -> KioskPromoViewHolder.newInstance(parent, this)
            LIBRA_MEMORIA_TYPE -> LibraMemoriaViewHolder.newInstance(parent, this)
            GAM_AD_TYPE -> GamAdViewHolder.newInstance(parent)
            PARTNER_AD_TYPE -> AdPartnerAdViewHolder.newInstance(parent)
            else -> ContentCellRegularViewHolder.newInstance(parent, this)
        }
    }


    /**
     * A null or empty url drops the click; the listener is never told.
     */
    override fun handleCtaClick(blocTitle: String?, ctaLabel: String?, url: String?, blockIndex: Int) {
        if (!url.isNullOrEmpty()) {
            listener.userHasClickedOnGenericModule(blocTitle, ctaLabel, url, blockIndex)
        }
    }

    /**
     * Only attached holders are kept, so hot updates reach rows that are on screen. Detached rows
     * get fresh values at their next bind.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if(holder is HotUpdatable){
            hotUpdatableHolders.add(holder)
        }
    }

    /**
     * Must mirror the add in onViewAttachedToWindow, or detached holders would keep receiving
     * pushes.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder is HotUpdatable){
            hotUpdatableHolders.remove(holder)
        }
    }

    /**
     * Stores the script and pushes it to attached HTML holders. Setting null stores null but
     * pushes nothing, so attached holders keep the previous script and later binds skip it.
     */
    var consentJavaScript: String? = null
        set(value) {
            field = value
            if(value != null) {
                for (holder in hotUpdatableHolders.filterIsInstance<HtmlViewHolder>()) {
                    holder.setConsentJavaScript(value)
                }
            }
        }

    private var kioskPromoData: KioskPromoHelper.KioskPromoData? = null

    /**
     * Holders currently attached to the window. It is filled and emptied only by the attach and
     * detach callbacks.
     */
    private val hotUpdatableHolders = mutableListOf<HotUpdatable>()

    ////////////////////////////////////////////
    // Affichage des pubs Ad Partner
    ////////////////////////////////////////////

    /**
     * Loader de créatifs publicitaires Ad Partner
     */
    internal var adPartnerLoader: AdPartnerHelper.Loader? = null
        set(value){
            // Any new loader, including null, triggers a rescan. With a null loader, empty holders
            // are bound with null.
            field = value
            checkPartnerAds()
        }

    /**
     * Si la liste est affichée à l'écran
     */
    var displayedOnScreen: Boolean = false
        set(value) {
            field = value
            // Only becoming visible triggers the rescan. Setting false leaves already bound ads in
            // place.
            if(field){
                checkPartnerAds()
            }
        }

    /**
     * Associe un créatif aux viewholders Ad Partner qui n'en ont pas
     */
    private fun checkPartnerAds(){
        // Recherche des pubs qui n'ont pas ou plus (recyclage de viewholders) de créatif
        for(holder in hotUpdatableHolders.filterIsInstance<AdPartnerAdViewHolder>().filter { !it.hasAd }){
            // adapterPosition is negative when a holder has no valid position, and it can exceed
            // the count after removals. The range check keeps getItem in bounds, and a non-partner
            // item at that position is skipped.
            if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                (getItem(holder.getAdapterPosition()) as? AdPartnerAdItem)?.let { item ->
                    if (displayedOnScreen) {
                        // item.index tells the loader which ad slot to fill for this row.
                        holder.bind(adPartnerLoader?.getAd(this, item.index))
                    }
                }
            }
        }
    }

    /**
     * Position des menus scrollables déjà scrollés
     */
    var scrollPositions: HashMap<Int, Int>? = null

    //////////////////////////////////////////////////////
    // Partagé entre les listes imbriquées
    //////////////////////////////////////////////////////

    private val sharedPool = RecyclerView.RecycledViewPool()

    /**
     * Transmet le blocage du scroll à la liste parente
     */
    override fun disableParentListScroll(value: Boolean) {
        // Lets a nested horizontal list freeze or release the vertical scroll of the list that
        // contains it.
        listener.disableListScroll(value)
    }

    fun setKioskPromoData(kioskPromoData: KioskPromoHelper.KioskPromoData) {
        // Compares with !=, so data equal to the current value causes no rebind. Only the first
        // attached kiosk holder is refreshed; any other gets the new data at its next bind.
        if(this.kioskPromoData != kioskPromoData) {
            this.kioskPromoData = kioskPromoData
            hotUpdatableHolders.filterIsInstance<KioskPromoViewHolder>().firstOrNull()?.bind(this.kioskPromoData)
        }
    }

    override fun userHasClickedOnAlternateContentSeeAll(position: Int) {
        listener.userHasClickedOnAlternateContentSeeAll(position)
    }


    /////////////////////////////////////////
    // Gestion du CMP => relatif au HtmlViewHolder
    /////////////////////////////////////////

    override fun userHasClickedOnCmpAuthorizeAll() {
        listener.userHasClickedOnCmpAuthorizeAll()
    }

    override fun userHasClickedOnCmpAuthorizeExternalContent(purposeIds: List<String>, vendorIds: List<String>) {
        // Passes the purpose and vendor ids chosen in the HTML block through unchanged.
        listener.userHasClickedOnCmpAuthorizeExternalContent(purposeIds, vendorIds)
    }

    override fun userHasClickedOnCmpShowNotice() {
        listener.userHasClickedOnCmpShowNotice()
    }

    override fun userHasClickedOnCustomCellContent(position: Int, parentPosition: Int) {
        // The argument order is swapped. The holder reports (position inside the cell, cell
        // position), while the listener expects (row, sub-position). Example: the third item of
        // the custom cell at row 7 becomes userHasClickedOnContent(7, 2).
        listener.userHasClickedOnContent(parentPosition, position)
    }

    override fun userHasClickedOnCustomCellReadLater(position: Int, parentPosition: Int, isSelected: Boolean) {
        // Same swap as the content click: the row position comes first and the position inside the
        // cell second.
        listener.userHasClickedOnReadLaterButton(parentPosition, position, isSelected)
    }

    override fun userHasClickedOnEntity(position: Int, subPosition: Int){
        listener.userHasClickedOnEntity(position, subPosition)
    }

    override fun userHasClickedOnFolderContent(position: Int, parentPosition: Int){
        // Folder clicks use the same row-first order as custom cells.
        listener.userHasClickedOnContent(parentPosition, position)
    }

    override fun userHasClickedOnFolderReadLater(position: Int, parentPosition: Int, isSelected: Boolean){
        // Folder read-later uses the same row-first order as the folder content click.
        listener.userHasClickedOnReadLaterButton(parentPosition, position, isSelected)
    }

    override fun userHasClickedOnFolderReadMore(position: Int) {
        // "Read more" on a folder goes to the generic link handler by row position.
        listener.userHasClickedOnLink(position)
    }

    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {
        listener.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
    }

    override fun userHasClickedOnHtmlLink(url: String) {
        // HTML links and organic-content links both go to the url overload of
        // userHasClickedOnLink.
        listener.userHasClickedOnLink(url)
    }

    override fun userHasClickedOnKioskPromoGoToKiosk(buttonText: String) {
        listener.userHasClickedOnKioskPromoGoToKiosk(buttonText)
    }

    override fun userHasClickedOnKioskPromoItemCancelButton(position: Int) {
        listener.userHasClickedOnKioskPromoItemCancelButton(position)
    }

    override fun userHasClickedOnKioskPromoProduct(position: Int) {
        listener.userHasClickedOnKioskPromoProduct(position)
    }

    override fun userHasClickedOnOrganicContent(url: String) {
        listener.userHasClickedOnLink(url)
    }

    override fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean){
        // Null sub-position marks a top-level row, as opposed to an item nested inside a cell.
        listener.userHasClickedOnReadLaterButton(position,null, isSelected)
    }

    override fun userHasClickedOnRecord(position: Int, subPosition: Int) {
        // Records keep the holder's order, with the row first and the record inside it second.
        listener.userHasClickedOnContent(position, subPosition)
    }

    override fun userHasClickedOnVote(position: Int, optionPosition: Int) {
        listener.userHasClickOnVoteOption(position, optionPosition)
    }

    override fun userHasClickedToSeeVote(position: Int){
        // Showing poll results is treated as a link click on the poll's row.
        listener.userHasClickedOnLink(position)
    }

    override fun userHasScrolled(position: Int, scrollPosition: Int) {
        // The offset is kept only when the owner has supplied a map. The listener is notified
        // either way.
        scrollPositions?.put(position, scrollPosition)
        listener.userHasNestedScrolled(position, scrollPosition)
    }

    override fun userHasScrolledKioskPromo() {
        listener.userHasScrolledKioskPromo()
    }

    fun voteHasBeenSaved(pollKey: String) {
        // Every attached poll holder is told; each one uses pollKey to check whether the saved
        // vote is its own.
        for(holder in hotUpdatableHolders.filterIsInstance<PollViewHolder>()) {
            holder.voteHasBeenSaved(pollKey)
        }
    }

    /**
     * Gives the adapter the width available for ads. It is read when a GAM ad is requested and
     * when an ad list holder is created.
     */
    interface Provider {
        val availableWidth: Int
    }
}
