/*
 * Base ViewModel for a paged portal screen, built on a mediator paged list whose extra sources
 * trigger list refreshes, update the kiosk promo helper or record poll votes. Each new data source
 * factory is wrapped so that the portal specification its data source emits is copied into
 * portalSpecification and re-posted through one long-lived mediator. The tracking methods read
 * that cached specification and send nothing while it, or its URL, is null.
 * portalSpecificationLiveData is created only once setDataSourceFactory has run with a non-null
 * factory, so it must not be read before then.
 */
package com.e_i.presse.view.contentlist.portal

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.switchMap
import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.businessmodel.portal.PortalSpecification
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.view.ItemKeyedPagedListViewModelBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.didomi.DidomiHelper
import com.e_i.presse.helpers.kiosk.KioskPromoHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.FavoriteEditionRepository
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.NewspaperRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.portal.datasource.PortalDataSourceBase
import com.e_i.presse.repository.portal.datasource.PortalDataSourceBase.PageData
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.storage.database.entity.SurveyVoteEntity
import java.util.Date

abstract class PortalFragmentViewModelBase
constructor(
    globalConfigurationRepository: GlobalConfigurationRepository,
    private val contentRepository: ContentRepository,
    private val newspaperRepository: NewspaperRepository,
    val screenLayoutRepository: ScreenLayoutRepository,
    private val favoriteEditionRepository: FavoriteEditionRepository,
    private val userCapabilitiesHelper: UserCapabilitiesHelper,
    override val dataSourceBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<PageData, PortalItemBase, Portal>>,
    private val appExecutors: AppExecutors
) :
    ItemKeyedPagedListViewModelBase<PageData, PortalItemBase, Portal>(
        dataSourceBuilder,
        appExecutors
    ) {

    companion object {
        /**
         * With refresh(false), the list is rebuilt only when the current time is strictly after
         * lastRefresh plus 15 minutes. For example, after a refresh at 10:00, a call at 10:14
         * returns false and a call at 10:16 returns true.
         */
        private const val CACHE_IN_MINUTES = 15
    }

    // Subclasses choose the mode. CONTEXT keys the promo on the portal's own edition code, and any
    // other mode keys it on the favourite edition and the selected home.
    abstract val kioskPromoMode: KioskPromoHelper.Mode

    // Set before a dated-editions request is added and cleared when its final result arrives,
    // whether it succeeded or failed, so only one kiosk request is in flight at a time.
    private var kioskIsRefreshing = false

    // Holds the latest specification from the current data source. It stays null until the first
    // emission, and while it is null the kiosk promo is not fetched and no tracking call is sent.
    var portalSpecification: PortalSpecification? = null

    // Kept so the old switchMap result can be detached from the mediator before the factory is
    // replaced; otherwise a stale data source would keep overwriting the specification.
    private var portalSpecificationDataSourceLiveData: LiveData<PortalSpecification>? = null
    // Created at most once in initLiveData, and only when dataSourceFactory is non-null. Reading
    // it earlier throws UninitializedPropertyAccessException.
    lateinit var portalSpecificationLiveData: MediatorLiveData<PortalSpecification>

    // Linear list searched with contains. Nothing here prevents the same position from being added
    // more than once.
    private val taggedLastContentOfPagePositions = ArrayList<Int>()

    val scrollPositions = HashMap<Int, Int>()
    val kioskPromoHelper = KioskPromoHelper()

    init {
        // Every emission forces a manual refresh, which bypasses the cache window. That includes
        // the value already held when the mediator becomes active.
        pagedListLiveData.addSource( userCapabilitiesHelper.promoteInAppButtonLiveData ) {
            refresh(true)
        }
        pagedListLiveData.addSource( newspaperRepository.downloadedProducts ) {
            // Only mirrors the downloads into the helper and starts no fetch.
            kioskPromoHelper.downloadedProducts = it
        }
        // A change of favourite edition recomputes the promo. Without force, a request goes out
        // only if a code changed or the default home is selected.
        pagedListLiveData.addSource( favoriteEditionRepository.favoriteEdition ) {
            refreshKioskPromo()
        }
        pagedListLiveData.addSource( userCapabilitiesHelper.promoteKioskLiveData ) {
            refreshKioskPromo()
        }
        val globalConfigurationLiveData = globalConfigurationRepository.liveData
        // Only the first final configuration result is used, after which the source is removed. On
        // failure kioskPromoConfiguration keeps its previous value.
        kioskPromoHelper.kioskPromoLiveData.addSource( globalConfigurationLiveData ) {
            if (it?.isFinal == true) {
                kioskPromoHelper.kioskPromoLiveData.removeSource(globalConfigurationLiveData)

                if (it.isSuccess) kioskPromoHelper.kioskPromoConfiguration = it.data?.kioskPromoConfiguration
            }
        }
    }

    // Page size comes from ApplicationData.getNumberOfContentsPerPage() rather than a constant
    // defined here.
    override fun getPageSize() = ApplicationData.getNumberOfContentsPerPage()

    // Consent is passed straight to DidomiHelper. Any resulting script reaches the UI through
    // consentJavaScriptLiveData.
    fun giveConsentTo(purposeIds: List<String>, vendorIds: List<String>) {
        DidomiHelper.authorize(purposeIds, vendorIds)
    }

    fun giveConsentToAll() {
        DidomiHelper.authorizeAll()
    }

    // Used with registerLastContentOfPagePositionBeenTagged so that each end-of-page position is
    // tagged once per ViewModel.
    fun hasLastContentOfPagePositionBeenTagged(position: Int): Boolean {
        return taggedLastContentOfPagePositions.contains(position)
    }

    // Detaches the four sources added in init, then the specification feed, before the base class
    // clears itself.
    override fun onCleared() {
        pagedListLiveData.removeSource( userCapabilitiesHelper.promoteInAppButtonLiveData )
        pagedListLiveData.removeSource( favoriteEditionRepository.favoriteEdition )
        pagedListLiveData.removeSource( userCapabilitiesHelper.promoteKioskLiveData )
        pagedListLiveData.removeSource( newspaperRepository.downloadedProducts )

        clearLiveData()

        super.onCleared()
    }

    // Does nothing and returns false while the factory has no data source yet. Otherwise it
    // rebuilds when the call is manual, when no refresh has happened yet (lastRefresh is null), or
    // when the 15-minute window has passed. It returns true only when setDataSourceFactory
    // actually ran.
    fun refresh(isManuel: Boolean) : Boolean {
        if (dataSourceFactory.dataSource.value != null && (isManuel || lastRefresh == null || Date().after(lastRefresh?._addMinutes(
                CACHE_IN_MINUTES
            )))
        ) {
            setDataSourceFactory(dataSourceBuilder)
            return true
        }
        return false
    }

    // Works out which edition codes the promo should use and fetches dated editions only when the
    // specification asks for the promo. The work happens only when force is set, the default home
    // is selected, or a code differs from the one the helper last stored.
    fun refreshKioskPromo(force: Boolean = false) {
        var favoriteEditionCode: String? = null
        var digitalEditionCode: String? = null

        var withDefaultHome = false
        var hasCodeChanged = false

        // In CONTEXT mode only the portal's own edition counts. Otherwise the favourite edition
        // and the selected home are used. Each code is always sent, and a refresh is due when one
        // differs from the last one sent.
        if (kioskPromoMode == KioskPromoHelper.Mode.CONTEXT) {
            // With no specification or no edition code, digitalEditionCode stays null and
            // hasCodeChanged stays false, so only force can still start a fetch.
            portalSpecification?.let {
                it.editionCode?.let {
                    if (kioskPromoHelper.digitalEditionCode != it) hasCodeChanged = true
                    digitalEditionCode = it
                }
            }
        }
        else {
            favoriteEditionRepository.favoriteEditionValue?.let {
                if (kioskPromoHelper.favoriteEditionCode != it.code) hasCodeChanged = true
                favoriteEditionCode = it.code
            }

            // A default home marks withDefaultHome even if no code changed; a non-default home
            // without an edition code contributes nothing.
            screenLayoutRepository.selectedHomeValue?.let {
                if (it.isDefault) withDefaultHome = true
                else if (it.editionCode != null) {
                    if (kioskPromoHelper.digitalEditionCode != it.editionCode) hasCodeChanged = true
                    digitalEditionCode = it.editionCode
                }
            }
        }

        // Example: in a non-CONTEXT mode with favourite "A" already stored and a non-default home
        // with the same code, both code checks stay false, so nothing is fetched unless force is
        // true.
        if (!kioskIsRefreshing && portalSpecification?.mustDisplayKioskPromo == true && (force || withDefaultHome || hasCodeChanged)) {
            kioskIsRefreshing = true

            // The helper stores empty codes as null, while the request below receives "" for a
            // missing code.
            kioskPromoHelper.favoriteEditionCode = if (favoriteEditionCode.isNullOrEmpty()) null else favoriteEditionCode
            kioskPromoHelper.digitalEditionCode = if (digitalEditionCode.isNullOrEmpty()) null else digitalEditionCode

            // A new LiveData is obtained on each call and is added only for this one request.
            val source = newspaperRepository.getDatedEditions(favoriteEditionCode ?: "", digitalEditionCode ?: "")
            // Intermediate emissions are ignored. On a final result the source is removed and the
            // flag is cleared, and on success with non-null data the kiosk products are replaced.
            pagedListLiveData.addSource(source) {
                if (it?.isFinal == true) {
                    pagedListLiveData.removeSource(source)
                    kioskIsRefreshing = false

                    if (it.isSuccess) {
                        it.data?.let {
                            kioskPromoHelper.kioskProducts = it
                        }
                    }
                }
            }
        }
    }

    // ArrayList.add always returns true, so the result does not show whether the position was
    // already present.
    fun registerLastContentOfPagePositionBeenTagged(position: Int): Boolean {
        return taggedLastContentOfPagePositions.add(position)
    }

    // The product is wrapped in a one-element list for the repository's batch delete.
    fun removeProductFromStorage(product: DownloadedProductBase) {
        newspaperRepository.deleteDownloadProducts(listOf(product))
    }

    // -- Partie gérant le DataSource --

    override fun setDataSourceFactory(dataSourceFactoryBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<PageData, PortalItemBase, Portal>>?) {
        // The order matters: the old specification source is detached before the base class swaps
        // the factory, and the new one is attached afterwards.
        clearLiveData()
        super.setDataSourceFactory(dataSourceFactoryBuilder)
        initLiveData()
    }

    private fun clearLiveData() {
        // portalSpecificationLiveData is initialised whenever this reference is set, because
        // initLiveData sets both together.
        portalSpecificationDataSourceLiveData?.let { portalSpecificationLiveData.removeSource(it) }
    }

    private fun initLiveData() {
        dataSourceFactory?.let {
            // Follows whichever data source the factory currently exposes. The cast throws
            // ClassCastException if that source is not a PortalDataSourceBase.
            portalSpecificationDataSourceLiveData = it.dataSource.switchMap { dataSource ->
                (dataSource as PortalDataSourceBase).portalSpecificationLiveData
            }
            // The mediator is reused across factories, so observers attached once keep receiving
            // specifications after each refresh.
            if (!::portalSpecificationLiveData.isInitialized) portalSpecificationLiveData = MediatorLiveData()
            portalSpecificationDataSourceLiveData?.let {
                portalSpecificationLiveData.addSource(it) { specification ->
                    portalSpecification = specification
                    // portalSpecification is set synchronously, while observers get the value
                    // later through postValue.
                    portalSpecificationLiveData.postValue(portalSpecification)
                }
            }
        }
    }

    // -- Partie tracking --

    fun tagClickGenericModule(moduleTitle: String?, buttonLabel: String?, buttonUrl: String, moduleIndex: Int) {
        AnalyticsHelper.tagClickGenericModule(moduleTitle, buttonLabel, buttonUrl, moduleIndex)
    }

    fun tagClickOnFolderReadLaterButton(contentTitle: String, url: String, isSelected: Boolean) {
        // Like every tracking method below, this one sends nothing while the specification or its
        // URL is null.
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.tagClickOnReadLaterInFolder(contentTitle, url, isSelected, screenUrl, portalSpecification?.pianoAnalyticProperties)
        }
    }

    fun tagClickOnLinkInLinkList(pictoLinkTitle: String, pictoLinkUrl: String, detail: String?) {
        portalSpecification?.url?.let { url ->
            AnalyticsHelper.ContentList.tagListLinkClick(pictoLinkTitle, pictoLinkUrl,
                sourceUrl = url, detail = detail)
        }
    }

    fun tagClickOnLinkInMenu(label: String, url: String) {
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.ContentList.tagClickOnLinkInMenu(label, url, screenUrl)
        }
    }

    fun tagClickOnReadLaterButton(contentTitle: String, url: String, isSelected: Boolean) {
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.tagClickOnReadLaterInContentList(contentTitle, url, isSelected, screenUrl, portalSpecification?.pianoAnalyticProperties)
        }
    }

    fun tagContentOpening(title: String, url: String, contentIndex: Int, trackingDetails: String) {
        portalSpecification?.let { specification ->
            specification.url?.let {
                AnalyticsHelper.ContentList.tagContentOpeningInPortal(title, url, it, contentIndex, trackingDetails)
            }
        }
    }

    fun tagFolderContentOpening(contentTitle: String, url: String, contentIndex: Int) {
        portalSpecification?.let { portalSpecification ->
            portalSpecification.url?.let {
                AnalyticsHelper.ContentList.tagFolderContentOpening(contentIndex = contentIndex, url = url, title = contentTitle, sourceUrl = it)
            }
        }
    }

    fun tagFolderHeaderContentOpening(contentTitle: String, url: String) {
        portalSpecification?.let { portalSpecification ->
            portalSpecification.url?.let {
                AnalyticsHelper.ContentList.tagFolderHeaderContentOpening(url = url, title = contentTitle, sourceUrl = it)
            }
        }
    }

    fun tagFolderReadMore(url: String) {
        portalSpecification?.let { portalSpecification ->
            portalSpecification.url?.let {
                AnalyticsHelper.ContentList.tagFolderReadMore(url, it)
            }
        }
    }

    fun tagHeaderContentOpening(contentTitle: String, url: String) {
        portalSpecification?.let { portalSpecification ->
            portalSpecification.url?.let {
                AnalyticsHelper.ContentList.tagHeaderContentOpening(url = url, title = contentTitle, sourceUrl = it)
            }
        }
    }

    fun tagKioskPromoDisplay() {
        // The subscriber flag sent to analytics is true only for a user handled as a subscriber
        // who does not have the essential capability.
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.Kiosk.tagKioskPromoDisplay(
                screenUrl,
                userCapabilitiesHelper.handleAsSubscriber() && !userCapabilitiesHelper.handleHasEssential(),
                portalSpecification?.pianoAnalyticProperties
            )
        }
    }

    fun tagKioskPromoMoreClick(buttonText: String?) {
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.Kiosk.tagKioskPromoMoreClick(
                buttonText,
                screenUrl,
                userCapabilitiesHelper.handleAsSubscriber() && !userCapabilitiesHelper.handleHasEssential(),
                portalSpecification?.pianoAnalyticProperties
            )
        }
    }

    fun tagKioskPromoProductClick(product: DatedEdition, position: Int) {
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.Kiosk.tagKioskPromoProductClick(
                product,
                screenUrl,
                position,
                userCapabilitiesHelper.handleAsSubscriber() && !userCapabilitiesHelper.handleHasEssential(),
                portalSpecification?.pianoAnalyticProperties
            )
        }
    }

    // Unlike the other kiosk tags, this one sends no subscriber flag.
    fun tagKioskPromoScroll() {
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.Kiosk.tagKioskPromoScroll(
                screenUrl,
                portalSpecification?.pianoAnalyticProperties
            )
        }
    }

    fun tagMoreLink(label: String, url: String, trackingDetails: String) {
        portalSpecification?.url?.let { screenUrl ->
            AnalyticsHelper.ContentList.tagMoreLink(label, url, screenUrl, trackingDetails)
        }
    }

    // Returns null when no specification URL is available; otherwise it returns the result of the
    // analytics call.
    fun tagPaginatedPortalScreen(pageNumber: Int) = portalSpecification?.url?.let { screenUrl ->

        AnalyticsHelper.ContentList.tagPaginatedPortalScreen(
            screenUrl,
            portalSpecification?.pianoAnalyticProperties,
            pageNumber
        )
    }

    // Open so subclasses can tag their screen differently. The default sends the specification's
    // title, URL and analytics properties.
    open fun tagScreen() = portalSpecification?.url?.let { screenUrl ->

        AnalyticsHelper.ContentList.tagPortalScreen(
            portalSpecification?.title,
            screenUrl,
            portalSpecification?.pianoAnalyticProperties
        )
    }

    // -- Partie sondages --

    val voteHasBeenHandled = MediatorLiveData<Pair<String, Boolean>>()

    // Exposes DidomiHelper's consent script stream unchanged, for the view to run.
    val consentJavaScriptLiveData: LiveData<String> = DidomiHelper.consentJavaScriptLiveData

    fun userHasVotedForVote(pollKey: String, option: PollBlock.PollOption) {

        // The server receives the option's position, while the locally saved vote below records
        // the option's key.
        val source = contentRepository.sendSurveyVoteForContent(pollKey, option.position)
        pagedListLiveData.addSource(source) { base ->
            base?.let {
                // Null and non-final emissions are skipped. The first final one removes the source
                // and posts the outcome exactly once for this call.
                if (base.isFinal) {
                    pagedListLiveData.removeSource(source)

                    if (base.isSuccess) {
                        contentRepository.setSurveyVoteForContent(
                            SurveyVoteEntity(
                                pullKey = pollKey,
                                optionKey = option.key,
                                date = Date()
                            )
                        )
                        // Observers receive the poll key with true after the vote has been stored,
                        // and with false when the send failed.
                        voteHasBeenHandled.postValue(Pair(pollKey, true))
                    }
                    else voteHasBeenHandled.postValue(Pair(pollKey, false))
                }
            }
        }
    }
}
