/*
 * Shows a portal page as a vertical list: the view model's paged list of portal items feeds an
 * adapter, and the adapter reports taps by row position and optional sub-position. Those taps are
 * resolved back into contents, links, entities, polls or kiosk products, tagged through the view
 * model and forwarded to the Listener. onCreateView builds the RecyclerView and adapter first,
 * then onViewCreated creates the view model and wires its LiveData into that adapter, and
 * onDestroyView drops both. The GAM and ad partner loaders follow the fragment's lifecycle,
 * configuration changes and refreshes. Scroll events drive pagination tagging and a one-time kiosk
 * promo display tag, and subclasses supply the view model, adapter, title and scroll hook.
 */
package com.e_i.presse.view.contentlist.portal

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct
import com.e_i.presse.helpers.kiosk.KioskDownloadHelper
import com.e_i.presse.helpers.milibris.MilibrisHelper
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.helpers.suggestion.UserPath
import com.e_i.presse.repository.portal.items.AdListItem
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.CtaItem
import com.e_i.presse.repository.portal.items.CustomItem
import com.e_i.presse.repository.portal.items.EntityItem
import com.e_i.presse.repository.portal.items.KioskPromoItem
import com.e_i.presse.repository.portal.items.MenuItem
import com.e_i.presse.repository.portal.items.MoreLinkItem
import com.e_i.presse.repository.portal.items.PictoLinksItem
import com.e_i.presse.repository.portal.items.PollItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.RecordSetsItem
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase
import com.e_i.presse.view.common.MessageDialog
import com.e_i.presse.view.home.MainActivity
import com.e_i.presse.view.kiosk.KioskUtils
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.JvmField

/**
 * The type parameters tie a subclass's view model, adapter and listener together. The fragment
 * itself acts as the adapter's listener and provider, and it receives kiosk download events
 * between onViewCreated and onDestroyView.
 */
abstract class PortalFragmentBase<V : PortalFragmentViewModelBase, A : PortalAdapterBase<*>, L : PortalFragmentBase.Listener>
    : SwipeRefreshWithLoaderFragmentBase<L>(), PortalAdapterListenerBase,
    PortalAdapterBase.Provider, KioskDownloadHelper.Listener {

    /**
     * Set in onCreateView when the adapter is created and cleared in onDestroyView. Every use goes
     * through a null-checked call, so events that arrive after the view is gone do nothing.
     */
    private var adapter: A? = null

    /**
     * Created by createViewModel in onViewCreated and nulled in onDestroyView. All position
     * lookups read this view model's pagedList, so they only find rows while the view exists.
     */
    var viewModel: V? = null
    var menu: MenuBase? = null
    var recyclerView: RecyclerView? = null

    /**
     * Keeps the kiosk promo display tag to at most one send per refresh. onRefresh clears it, and
     * it is recomputed whenever the fragment becomes visible.
     */
    private var kioskPromoWasTagged = false
    /**
     * Created lazily by getGamLoaderHelper, so code reads it through that method rather than
     * through this field.
     */
    private var gamLoaderHelper: GamAdLoader? = null
    @JvmField
    protected var adPartnerLoader: AdPartnerHelper.Loader? = null
    /**
     * Read by the layout manager's canScrollVertically. disableListScroll(true) therefore freezes
     * vertical scrolling without replacing the layout manager.
     */
    private var recyclerViewCanScroll = true
    /**
     * Holds the last visibility hint, so an adapter created later in onCreateView starts with the
     * matching displayedOnScreen value.
     */
    private var isScreenVisible = false
    /**
     * Position of a page's last bound row that has not been tagged yet. 0 means nothing is
     * pending. lastContentOfPageHasBeenBound sets it and handleScrollChange consumes it.
     */
    private var lastContentOfPagePosition = 0

    override fun getFragmentLayout() = R.layout.fragment_content_list

    override fun getLoadingView() = R.id.loading_view
    override fun getNoDataView() = R.id.no_data_view
    override fun getNetworkErrorView() = R.id.no_network_view
    override fun getSwipeRefreshLayout() = R.id.content_list_swiperefreshlayout

    abstract fun setPortalTitle(portalTitle: String)

    /**
     * The adapter already exists from onCreateView, so scroll positions and observed data can be
     * pushed into it at once. refresh(false) runs last, after every observer is registered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        KioskDownloadHelper.addListener(this)
        viewModel = createViewModel()
        adapter?.scrollPositions = viewModel?.scrollPositions
        viewModel?.pagedList?.observe(viewLifecycleOwner) { entries ->
            adapter?.submitList(entries)
        }
        // Each non-null specification sets the title and replaces the ad partner loader: list mode
        // for simple lists, headline mode otherwise. The new loader gets the screen URL and the
        // RecyclerView and is handed to the adapter. The kiosk promo is refreshed even when the
        // specification is null.
        viewModel?.portalSpecificationLiveData?.observe(viewLifecycleOwner) { portalSpecification ->
            if (portalSpecification != null) {
                portalSpecification.title?.let { setPortalTitle(it) }
                adPartnerLoader = AdPartnerHelper.getLoader(context, if (portalSpecification.isSimpleList) AdPartnerHelper.Mode.LIST else AdPartnerHelper.Mode.HEADLINE)
                adPartnerLoader?.screenUrl = portalSpecification.url
                adPartnerLoader?.setRecyclerView(recyclerView)
                adapter?.adPartnerLoader = adPartnerLoader
            }
            viewModel?.refreshKioskPromo(true)
        }
        viewModel?.consentJavaScriptLiveData?.observe(viewLifecycleOwner) { javascript ->
            adapter?.consentJavaScript = javascript
        }
        // The pair holds what was voted on and whether saving succeeded. On success the adapter
        // marks the vote as saved; on failure a short error toast is shown.
        viewModel?.voteHasBeenHandled?.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.second)
                    adapter?.voteHasBeenSaved(it.first)
                else
                    Toast.makeText(context, R.string.inapp_message_error, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel?.kioskPromoHelper?.kioskPromoLiveData?.observe(viewLifecycleOwner) {
            if (it != null)
                adapter?.setKioskPromoData(it)
        }
        // Observed without handling; the kiosk promo is updated through the download listener callbacks
        KioskDownloadHelper.productIsDownloadingLiveData.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<Boolean> { override fun onChanged(value: Boolean) {} })
        viewModel?.initialLoadState?.observe(viewLifecycleOwner, InitialLoadStateObserver())
        viewModel?.furtherLoadState?.observe(viewLifecycleOwner, FurtherLoadStateObserver())

        refresh(false)
    }

    /**
     * Unregisters from kiosk download events and drops the view-bound references. The ad loaders
     * are shut down before their fields are cleared, and the base class is called last.
     */
    override fun onDestroyView() {
        KioskDownloadHelper.removeListener(this)
        viewModel = null
        adapter = null
        recyclerView = null
        getGamLoaderHelper().onDestroy()
        adPartnerLoader?.onDestroy()
        gamLoaderHelper = null
        adPartnerLoader = null
        super.onDestroyView()
    }

    /**
     * Returns a width in dp: the RecyclerView's measured pixel width divided by density, or the
     * full screen width when the list is not measured yet (width 0). For example, 1080 px at
     * density 2.625 gives 411 dp.
     */
    override val availableWidth: Int get() {
        val density = resources.displayMetrics.density
        val availableSpaceInPx = recyclerView?.measuredWidth ?: 0
        val availableWidth = if (availableSpaceInPx != 0) availableSpaceInPx else Resources.getSystem().displayMetrics.widthPixels
        return (availableWidth / density).toInt()
    }

    override fun getAdapter(): A? {
        return adapter
    }

    /**
     * A plain URL click has no title, so an empty one is passed.
     */
    override fun userHasClickedOnLink(url: String) {
        listener?.userHasClickedOnLink(url, "")
    }

    /**
     * getLink calls its handler before returning, so the tag is sent before navigation. Navigation
     * happens only for a non-null link, and rows of other types (such as CtaItem) navigate without
     * a tag.
     */
    override fun userHasClickedOnLink(position: Int, subPosition: Int?) {
        val link = getLink(position, subPosition) { link, sourceItem ->
            if (link != null) {
                when (sourceItem) {
                    is ContentItem -> viewModel?.tagFolderReadMore(link.target)
                    is MenuItem -> viewModel?.tagClickOnLinkInMenu(link.label, link.target)
                    is PictoLinksItem -> viewModel?.tagClickOnLinkInLinkList(link.label, link.target, sourceItem.trackingDetail)
                    is MoreLinkItem -> viewModel?.tagMoreLink(link.label, link.target, sourceItem.trackingDetails)
                }
            }
        }
        if (link != null)
            listener?.userHasClickedOnLink(link)
    }

    /**
     * The subclass hook contentHasBeenClicked runs on every click, even when nothing is found at
     * the position. A header whose content has a folder gets a folder tag (with a sub-position) or
     * a folder-header tag, and other headers get a header tag. Every ContentItem also gets the
     * general opening tag with its index in the block, and a CustomItem is tagged with the data of
     * its sub item.
     */
    override fun userHasClickedOnContent(position: Int, subPosition: Int?) {
        getContent(position, subPosition) { content, contentList, sourceItem, keyItem ->
            contentHasBeenClicked(content, contentList, sourceItem, keyItem)
            if (content != null) {
                if (sourceItem is ContentItem) {
                    if (sourceItem.itemType == ContentItem.ContentItemType.HEADER) {
                        if (sourceItem.content.folder != null) {
                            if (subPosition != null)
                                viewModel?.tagFolderContentOpening(content.title, content.url, subPosition)
                            else
                                viewModel?.tagFolderHeaderContentOpening(content.title, content.url)
                        } else
                            viewModel?.tagHeaderContentOpening(content.title, content.url)
                    }
                    viewModel?.tagContentOpening(content.title, content.url, sourceItem.contentIndexInBlock, sourceItem.trackingDetails)
                } else if (sourceItem is CustomItem && keyItem != null)
                    viewModel?.tagContentOpening(content.title, content.url, keyItem.contentIndexInBlock, keyItem.trackingDetails)
                // Without a surrounding list, the clicked content is opened alone
                val contents = contentList ?: mutableListOf(content)
                // The listener receives the whole list and the index of the clicked content;
                // indexOf gives the position of the first equal element.
                listener?.userHasClickedOnContent(contents, contents.indexOf(content), userPath)
            }
        }
    }

    /**
     * An entity opens as a link built from its CMS URL and its title. Rows that are not entity
     * rows are ignored.
     */
    override fun userHasClickedOnEntity(position: Int, subPosition: Int) {
        val entity = getEntity(position, subPosition)
        if (entity != null)
            listener?.userHasClickedOnLink(entity.cmsUrl, entity.title)
    }

    /**
     * The click is tagged with the module title, button label, URL and module index before the URL
     * is passed on.
     */
    override fun userHasClickedOnGenericModule(moduleTitle: String?, buttonLabel: String?, buttonUrl: String, moduleIndex: Int) {
        viewModel?.tagClickGenericModule(moduleTitle, buttonLabel, buttonUrl, moduleIndex)
        listener?.userHasClickedOnGenericModule(buttonUrl)
    }

    /**
     * Folder contents (a ContentItem with a sub-position) use the folder-specific read-later tag,
     * and every other case uses the general one. isSelected is passed straight into the tag.
     */
    override fun userHasClickedOnReadLaterButton(position: Int, subPosition: Int?, isSelected: Boolean) {
        getContent(position, subPosition) { content, _, sourceItem, _ ->
            if (content != null) {
                listener?.userHasClickedOnReadLaterButton(content)
                if (sourceItem is ContentItem && subPosition != null)
                    viewModel?.tagClickOnFolderReadLaterButton(content.title, content.url, isSelected)
                else
                    viewModel?.tagClickOnReadLaterButton(content.title, content.url, isSelected)
            }
        }
    }

    override fun userHasClickedOnCmpShowNotice() {
        listener?.userHasClickedOnConfidentialitySettings()
    }

    /**
     * Consent changes go to the view model; its updated consent script reaches the adapter through
     * consentJavaScriptLiveData.
     */
    override fun userHasClickedOnCmpAuthorizeExternalContent(purposeIds: List<String>, vendorIds: List<String>) {
        viewModel?.giveConsentTo(purposeIds, vendorIds)
    }

    override fun userHasClickedOnCmpAuthorizeAll() {
        viewModel?.giveConsentToAll()
    }

    override fun userHasScrolledKioskPromo() {
        viewModel?.tagKioskPromoScroll()
    }

    /**
     * Looks up the product shown at that promo position and cancels its download. A position with
     * no product is ignored.
     */
    override fun userHasClickedOnKioskPromoItemCancelButton(position: Int) {
        val downloadProduct = viewModel?.kioskPromoHelper?.getProduct(position)
        if (downloadProduct != null)
            KioskDownloadHelper.cancelDownload(downloadProduct)
    }

    /**
     * Keeps each row's nested scroll offset in the view model's map, the same map onViewCreated
     * hands to the adapter.
     */
    override fun userHasNestedScrolled(position: Int, scrollPosition: Int) {
        viewModel?.scrollPositions?.put(position, scrollPosition)
    }

    /**
     * If another product is already downloading, only a message is shown. A downloaded, current
     * miLibris edition opens in the reader when its files are in storage; otherwise it is removed
     * and a dialog is shown. Any other product with a miLibris format is downloaded in that
     * format, or sends the user to the kiosk when access is not granted. Failing that, a
     * downloaded current PDF opens through the listener, and remaining products try the PDF
     * format. A null product shows a data error.
     */
    override fun userHasClickedOnKioskPromoProduct(position: Int) {
        val product: DatedEdition? = viewModel?.kioskPromoHelper?.getProduct(position)
        if (product != null) {
            viewModel?.tagKioskPromoProductClick(product, position)
            if (!KioskDownloadHelper.isProductDownloading) {
                if (product is DownloadedMilibrisProduct && !product.shouldBeUpdated) {
                    if (KioskUtils.isDownloadedProductInStorage(product)) {
                        AnalyticsHelper.tagMilibrisFormatScreen(product)
                        activity?.let {
                            MilibrisHelper.openReader(it, it as MainActivity, product)
                        }
                    } else
                        handleDownloadedEditionNotInStorage(product)
                } else {
                    // The first branch's let returns true whenever formatMilibris is non-null, so
                    // the miLibris format always takes precedence over PDF. A null format makes
                    // the expression null and falls through to the next branch.
                    when {
                        product.formatMilibris?.let {
                            if (it.isUserGrantedAccess)
                                KioskDownloadHelper.downloadProductInMilibrisFormat(product, isUserAuthenticated)
                            else
                                userHasClickedOnKioskPromoGoToKiosk(null)
                            true
                        } == true -> Unit
                        product is DownloadedPdfProduct && !product.shouldBeUpdated -> {
                            if (KioskUtils.isDownloadedProductInStorage(product))
                                listener?.launchReader(product)
                            else
                                handleDownloadedEditionNotInStorage(product)
                        }
                        else -> product.formatPdf?.let {
                            if (it.isUserGrantedAccess)
                                KioskDownloadHelper.downloadProductInPdfFormat(product)
                            else
                                userHasClickedOnKioskPromoGoToKiosk(null)
                        }
                    }
                }
            } else
                displayMessageToUser(R.string.kiosk_message_maxdl)
        } else
            displayMessageToUser(R.string.common_error_data)
    }

    override fun userHasClickedOnKioskPromoGoToKiosk(buttonText: String?) {
        viewModel?.tagKioskPromoMoreClick(buttonText)
        listener?.userHasClickedOnGoToKiosk()
    }

    /**
     * Only poll rows are handled. The chosen option goes to the view model with the poll's key,
     * and the result comes back through voteHasBeenHandled.
     */
    override fun userHasClickOnVoteOption(position: Int, subPosition: Int) {
        val pollItem = getPollItem(position, subPosition)
        if (pollItem != null)
            // getPollItem has already checked that subPosition is within options, so this index
            // is in range.
            viewModel?.userHasVotedForVote(pollItem.key, pollItem.options[subPosition])
    }

    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {
        listener?.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
    }

    /**
     * Builds a content-list link from the highlighted keyword's name and relative URL. A content
     * without a keyword does nothing.
     */
    override fun userHasClickedOnAlternateContentSeeAll(position: Int) {
        val highlightedKeyword = getContent(position)?.highlightedKeyword
        if (highlightedKeyword != null) {
            val folderLink = Link(highlightedKeyword.name, null, Link.LinkType.CONTENT_LIST, highlightedKeyword.relativeUrl)
            listener?.userHasClickedOnLink(folderLink)
        }
    }

    /**
     * Both download callbacks only refresh the kiosk promo data, so download progress and
     * cancellation show up in the promo row.
     */
    override fun productIsDownloading(product: DownloadProduct<*>) {
        viewModel?.kioskPromoHelper?.updateData(product)
    }

    override fun productDownloadCancelled() {
        viewModel?.kioskPromoHelper?.updateData()
    }

    /**
     * A message id of 0 is skipped, and nothing is shown once the view is gone.
     */
    private fun displayMessageToUser(message: Int) {
        if (message != 0)
            view?.let {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
            }
    }

    /**
     * Resolves the content at a row and optional sub-position. With a sub-position, it reads the
     * folder items of a ContentItem, the contentItems of a CustomItem, or the records of all
     * record sets flattened in order. Without one, only a ContentItem row counts, and its list is
     * every ContentItem in the page. In all other cases the handler gets all nulls and null is
     * returned, so a given handler runs exactly once.
     */
    fun getContent(position: Int, subPosition: Int? = null, handler: ((ContentLight?, List<ContentLight>?, PortalItemBase?, ContentItem?) -> Unit)? = null): ContentLight? {
        val item = viewModel?.pagedList?.value?.getOrNull(position)
        if (item != null) {
            if (subPosition != null) {
                if (item is ContentItem) {
                    if (handler != null) {
                        val content = item.content.folder?.items?.getOrNull(subPosition)
                        // This list drops null folder entries, so the clicked content's index in
                        // it can differ from subPosition.
                        val list = item.content.folder?.items?.filterNotNull()
                        handler(content, list, item, null)
                    }
                    return item.content.folder?.items?.getOrNull(subPosition)
                } else if (item is CustomItem) {
                    if (handler != null) {
                        val contentItem = item.contentItems.getOrNull(subPosition)
                        val list = item.contentItems.map { it.content }
                        handler(contentItem?.content, list, item, item.contentItems.getOrNull(subPosition))
                    }
                    return item.contentItems.getOrNull(subPosition)?.content
                } else if (item is RecordSetsItem) {
                    // Example: record sets with 3 and 2 records give a list of 5, so sub-position
                    // 4 is the second record of the second set.
                    val contentItems = ArrayList<ContentItem>()
                    item.recordSetItems.forEach { recordSetItem ->
                        contentItems.addAll(recordSetItem.records)
                    }
                    if (handler != null) {
                        val contentItem = contentItems.getOrNull(subPosition)
                        handler(contentItem?.content, contentItems.map { it.content }, item, contentItems.getOrNull(subPosition))
                    }
                    return contentItems.getOrNull(subPosition)?.content
                }
            } else if (item is ContentItem) {
                if (handler != null) {
                    val content = item.content
                    // The surrounding list is built from every ContentItem row in the loaded page,
                    // and the handler receives no sub item here.
                    val contentItems = viewModel?.pagedList?.value?.filterIsInstance<ContentItem>()
                    handler(content, contentItems?.map { it.content }, item, null)
                }
                return item.content
            }
        }
        handler?.invoke(null, null, null, null)
        return null
    }

    abstract fun contentHasBeenClicked(content: ContentLight?, contentList: List<ContentLight>?, item: PortalItemBase?, subItem: ContentItem?)

    /**
     * Returns the entity at the sub-position of an EntityItem row. Any other row type, or an index
     * out of range, gives null.
     */
    private fun getEntity(position: Int, subPosition: Int): Entity? {
        return (viewModel?.pagedList?.value?.getOrNull(position) as? EntityItem)?.entities?.getOrNull(subPosition)
    }

    /**
     * Creates the GAM loader on first use and keeps it, so adapter creation, lifecycle callbacks
     * and refresh all share one instance.
     */
    private fun getGamLoaderHelper(): GamAdLoader {
        return gamLoaderHelper ?: GamAdLoader(context).apply { gamLoaderHelper = this }
    }

    /**
     * Has the same shape as getContent: the handler runs exactly once, with the link and source
     * row, or with nulls when the row is missing. With a sub-position, it picks from picto links,
     * CTA links or a record set's more link. For a whole row, it gives a folder read-more link or
     * the more link of a MoreLinkItem, AdListItem, EntityItem or PollItem.
     */
    private fun getLink(position: Int, subPosition: Int?, handler: ((Link?, PortalItemBase?) -> Unit)? = null): Link? {
        val item = viewModel?.pagedList?.value?.getOrNull(position)
        if (item != null) {
            var link: Link? = null
            if (subPosition != null) {
                when (item) {
                    is PictoLinksItem ->  link = item.links.getOrNull(subPosition)
                    is CtaItem ->  link = item.links.getOrNull(subPosition)
                    is RecordSetsItem -> {
                        val recordSet = item.recordSetItems.getOrNull(subPosition)
                        if (recordSet != null && recordSet.moreLink != null)
                            // The record set's title replaces the more link's label when the title
                            // is present.
                            link = Link(recordSet.title ?: recordSet.moreLink.label, recordSet.moreLink.picto, recordSet.moreLink.type, recordSet.moreLink.target)
                    }
                }
            } else {
                when (item) {
                    is ContentItem -> {
                        val folderLink = item.content.folder?.readMoreUrl
                        if (folderLink != null)
                            // A folder read-more link has an empty label and opens as a content
                            // list.
                            link = Link("", null, Link.LinkType.CONTENT_LIST, folderLink)
                    }
                    is MoreLinkItem -> {
                        // A non-empty block title becomes the label, and the link keeps its picto,
                        // type and target.
                        link = if (!item.blockTitle.isNullOrEmpty())
                            Link(item.blockTitle, item.link.picto, item.link.type, item.link.target)
                        else
                            item.link
                    }
                    is AdListItem -> link = item.moreLink
                    is EntityItem -> link = item.moreLink
                    is PollItem -> link = item.moreLink
                }
            }
            handler?.invoke(link, item)
            return link
        } else {
            handler?.invoke(null, null)
            return null
        }
    }

    /**
     * Returns the poll only when subPosition is a valid index into its options, for example 0 to 2
     * for three options.
     */
    private fun getPollItem(position: Int, subPosition: Int): PollItem? {
        val item = viewModel?.pagedList?.value?.getOrNull(position)
        return if (item is PollItem && subPosition >= 0 && subPosition < item.options.size)
            item
        else
            null
    }

    /**
     * A downloaded edition whose files are missing is first removed through the view model, then
     * an info dialog tells the user.
     */
    private fun handleDownloadedEditionNotInStorage(datedEdition: DownloadedProductBase) {
        viewModel?.removeProductFromStorage(datedEdition)
        val dialog = MessageDialog.newInstance(getString(R.string.common_msg_info),
                getString(R.string.kiosk_message_editionmissing), getString(R.string.common_action_ok))
        dialog.show(childFragmentManager, "edition_error")
    }

    /**
     * Pagination tag: once the last visible row passes the pending position, the page after that
     * row's current page is tagged (current page 1 tags page 2) and the position is registered as
     * tagged. The pending position is reset to 0 even when the row has no page data.
     */
    private fun handleScrollChange() {
        val vm = viewModel
        if (vm != null && lastContentOfPagePosition > 0) {
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.findLastVisibleItemPosition() > lastContentOfPagePosition) {
                val list = vm.pagedList?.value
                if (!list.isNullOrEmpty() && lastContentOfPagePosition < list.size) {
                    val item = list[lastContentOfPagePosition] as? PortalItemBase
                    item?.let { portalItem ->
                        val data = portalItem.pageData
                        if (data != null) {
                            val currentPageNumber = data.currentPageNumber
                            vm.tagPaginatedPortalScreen(currentPageNumber + 1)
                            vm.registerLastContentOfPagePositionBeenTagged(lastContentOfPagePosition)
                        }
                    }
                }
                lastContentOfPagePosition = 0
            }
        }
        // The kiosk promo display is tagged once, when the item at index 11 is completely visible
        if (!kioskPromoWasTagged && ApplicationData.isKioskFeatureActivated() && hasKioskPromo()) {
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null &&
                    layoutManager.findLastCompletelyVisibleItemPosition() >= 11 &&
                    layoutManager.findFirstCompletelyVisibleItemPosition() <= 11) {
                viewModel?.tagKioskPromoDisplay()
                kioskPromoWasTagged = true
            }
        }
        // The subclass hook runs on every scroll event, after the tagging checks.
        onScrollChange()
    }

    /**
     * Returns true when any loaded row is a kiosk promo item, and false for a missing or empty
     * list.
     */
    private fun hasKioskPromo(): Boolean {
        val list = viewModel?.pagedList?.value
        return if (list != null && list.isNotEmpty())
            list.find { it is KioskPromoItem } != null
        else
            false
    }

    /**
     * The ad loaders refresh only when the view model reports that it started a refresh.
     */
    private fun refresh(force: Boolean) {
        if (viewModel?.refresh(force) == true) {
            getGamLoaderHelper().onRefresh()
            adPartnerLoader?.onRefresh()
        }
    }

    abstract fun onScrollChange()
    abstract fun createViewModel(): V
    /**
     * Called from onCreateView before the view model exists, with the shared GAM loader and this
     * fragment as the provider.
     */
    abstract fun createAdapter(gamLoaderHelper: GamAdLoader, provider: PortalAdapterBase.Provider): A

    override fun scrollFragmentToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun disableListScroll(value: Boolean) {
        recyclerViewCanScroll = !value
    }

    /**
     * Sets up the list once the base layout is inflated. The layout manager is vertical and
     * scrolls only while recyclerViewCanScroll is true. The adapter comes from createAdapter, is
     * kept in the field and is told the current visibility. A scroll listener feeds
     * handleScrollChange. The user path is set to LIST even when no view was inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        if (view != null) {
            recyclerView = view.findViewById(R.id.content_list_recyclerview)
            recyclerView?.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically() = recyclerViewCanScroll
            }
            recyclerView?.apply {
                // Inside apply on the RecyclerView, adapter refers to the RecyclerView's own
                // property. The fragment's field is therefore assigned explicitly through
                // this@PortalFragmentBase.
                adapter = createAdapter(getGamLoaderHelper(), this@PortalFragmentBase).apply {
                    this@PortalFragmentBase.adapter = this
                    displayedOnScreen = isScreenVisible
                }
            }
            context?.let { context ->
                recyclerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            }
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    handleScrollChange()
                }
            })
        }
        setUserPath(UserPath.LIST)
        return view
    }

    /**
     * Both ad loaders are told about the configuration change before the base class handles it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        getGamLoaderHelper().onConfigurationChanged(newConfig)
        adPartnerLoader?.onConfigurationChanged()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The GAM loader pauses and resumes together with the fragment.
     */
    override fun onPause() {
        getGamLoaderHelper().onPause()
        super.onPause()
    }

    override fun onResume() {
        getGamLoaderHelper().onResume()
        super.onResume()
    }

    /**
     * Pull-to-refresh forces a reload and lets the kiosk promo display be tagged again.
     */
    override fun onRefresh() {
        refresh(true)
        kioskPromoWasTagged = false
    }

    /**
     * On becoming visible, the screen is tagged and a non-forced refresh runs. The kiosk promo
     * check is rerun at once, since the user may not scroll. The flag is cleared when row 11 is
     * not fully in view, so a later scroll can still send the tag.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isScreenVisible = isVisibleToUser
        adapter?.displayedOnScreen = isVisibleToUser
        if (isVisibleToUser) {
            handleAnalyticsTag()
            refresh(false)

            if (ApplicationData.isKioskFeatureActivated() && hasKioskPromo()) {
                val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
                if (layoutManager != null &&
                    layoutManager.findLastCompletelyVisibleItemPosition() >= 11 &&
                    layoutManager.findFirstCompletelyVisibleItemPosition() <= 11) {
                    viewModel?.tagKioskPromoDisplay()
                    kioskPromoWasTagged = true
                } else {
                    kioskPromoWasTagged = false
                }
            }
        }
    }

    /**
     * Tags the screen only while the fragment is marked visible to the user.
     */
    override fun handleAnalyticsTag() {
        if (userVisibleHint)
            viewModel?.tagScreen()
    }

    /**
     * The adapter reports a page's last row when it is bound. That row becomes the pending
     * position only if the view model has not tagged it already, so each page boundary is tagged
     * once.
     */
    override fun lastContentOfPageHasBeenBound(position: Int) {
        val vm = viewModel
        if (vm != null && !vm.hasLastContentOfPagePositionBeenTagged(position)) {
            this.lastContentOfPagePosition = position
        }
    }

    /**
     * Navigation and actions that the host performs. The fragment only resolves and tags clicks,
     * then calls these methods.
     */
    open interface Listener: FragmentBaseListener {
        fun userHasClickedOnLink(link: Link)
        fun userHasClickedOnLink(link: String, title: String)
        fun userHasClickedOnGenericModule(url: String)
        fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String)
        fun userHasClickedOnConfidentialitySettings()
        fun userHasClickedOnContent(contents: List<ContentLight>, position: Int, userPath: UserPath)
        fun userHasClickedOnGoToKiosk()
        fun userHasClickedOnReadLaterButton(contentLight: ContentLight)
        fun launchReader(edition: DownloadedPdfProduct)
    }
}
