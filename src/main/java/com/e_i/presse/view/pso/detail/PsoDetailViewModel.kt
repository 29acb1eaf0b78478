/*
 * Turns a leisure-event detail fetched from the PSO repository into an ordered list of display
 * rows for a detail screen. Loading starts as soon as the view model is built. loadDetail observes
 * the repository result through the mediator, and once a final result arrives it stores the event,
 * posts the rows built by getDetailItems and sends one analytics screen tag. Each row kind is a
 * small subclass of PsoDetailItem that carries only the values its row needs. The Factory reads
 * the application configuration, the repositories and the session authorisation to decide whether
 * ad rows are included, then calls the private constructor.
 */
package com.e_i.presse.view.pso.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.Image
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.dfpads.AdHelper
import com.e_i.presse.helpers.dfpads.AdTargeting
import com.e_i.presse.repository.ZoomRepository
import com.e_i.presse.repository.pso.PsoRepository
import com.ei.extensions.getAppString

/**
 * Built only through Factory. trackingProperties is a var so that it can be dropped once the
 * screen has been tagged.
 */
class
PsoDetailViewModel private constructor(
    private val psoRepository: PsoRepository,
    private val zoomRepository: ZoomRepository,
    private val shouldDfpAdsBePlaced: Boolean,
    detailUrl: String?,
    private var trackingProperties: Map<String, String>?
) : ViewModel() {

    // Base type for every row kind. Consumers tell rows apart by their concrete subclass.
    abstract class PsoDetailItem

    class HeaderItem(val image: Image?, val category: String, val title: String) : PsoDetailItem()
    class ActionItem(val event: LeisureEvent) : PsoDetailItem()
    class LocationAndDateItem(val date: String, val location: String?, val address: String?,
                              val city: String, val poiUrl: String?, val latitude: Double,
                              val longitude: Double) : PsoDetailItem()
    class DataItem(val title: String?, val data: List<String>) : PsoDetailItem()
    class ReservationItem(val deadLine: String, val phone: String?, val place: String?): PsoDetailItem()
    class DfpAdItem(val targeting: AdTargeting) : PsoDetailItem()

    class TicketingItem(val ticketingLink: String) : PsoDetailItem()
    class GroupItem(val label: String, val url: String) : PsoDetailItem()
    class FilterItem(val title: String?, val filters: List<Filter>) : PsoDetailItem()
    class LogoItem() : PsoDetailItem()

    // Set from the loaded detail just before the rows are posted. It stays null until then, and
    // also when the load yields no data.
    var leisureEvent: LeisureEvent? = null
        private set

    // Backed by a MediatorLiveData so that loadDetail can attach the repository source, while
    // outside code sees only the read-only type. It holds null when the final result carried no
    // data.
    val detailItemLiveData: LiveData<List<PsoDetailItem>?> = MediatorLiveData()
    val zoomLiveData: LiveData<Float> = zoomRepository.zoom

    // Runs during construction, so the fetch starts before any observer is attached.
    init {
        loadDetail(detailUrl)
    }

    // Rows come in a fixed order: header, action, location and date, then optional contacts,
    // audience, extra info, prices, reservation, ticketing, group, ad and description, and finally
    // the filter block. Each optional row is skipped when its source is null or empty.
    private fun getDetailItems(psoDetail: PsoDetail): MutableList<PsoDetailItem> {
        val items = ArrayList<PsoDetailItem>()

        items.add(HeaderItem(psoDetail.event.image,
                             psoDetail.event.category,
                             psoDetail.event.title))

        items.add(ActionItem(psoDetail.event))

        items.add(LocationAndDateItem(psoDetail.event.dates.label,
                                      psoDetail.event.location,
                                      psoDetail.event.address,
                                      psoDetail.event.city,
                                      psoDetail.event.poi?.url,
                                      psoDetail.event.latitude,
                                      psoDetail.event.longitude))

        // Flattens the contacts into name and contact pairs, with a blank string between
        // consecutive contacts. For example, contacts A and B give [A.name, A.contact, "", B.name,
        // B.contact].
        psoDetail.event.contacts?.takeIf { it.isNotEmpty() }?.let { contacts ->
            val data = ArrayList<String>()
            contacts.forEach {
                data.add(it.name)
                data.add(it.contact)
                if (contacts.indexOf(it) != (contacts.lastIndex)) {
                    data.add("")
                }
            }

            items.add(DataItem(getAppString(R.string.pso_detail_contacts_title),
                               data))
        }

        psoDetail.event.targetAudience?.takeIf { it.isNotEmpty() }?.let { targetAudience ->
            items.add(DataItem(getAppString(R.string.pso_detail_audience_title),
                               targetAudience))
        }

        // Accessibility is a single string, so it is wrapped in a one-element list to fit
        // DataItem.
        psoDetail.event.accessibility?.takeIf { it.isNotEmpty() }?.let { accessibility ->
            items.add(DataItem(getAppString(R.string.pso_detail_more_infos_title),
                               listOf(accessibility)))
        }

        psoDetail.event.prices?.takeIf { it.isNotEmpty() }?.let { prices ->
            items.add(DataItem(getAppString(R.string.pso_detail_prices_title),
                               prices))
        }

        // Unlike the other optional rows, a reservation that is present is always added, with no
        // emptiness check on its fields.
        psoDetail.event.reservation?.let { reservation ->
            items.add(ReservationItem(reservation.deadline,
                                      reservation.phone,
                                      reservation.place))
        }

        psoDetail.event.ticketingUrl?.takeIf { it.isNotEmpty() }?.let { ticketingLink ->
            items.add(TicketingItem(ticketingLink))
        }

        // A group row needs a usable url, so a group whose url is null or empty is dropped.
        psoDetail.event.group?.let {
            if (!it.url.isNullOrEmpty()) {
                items.add(GroupItem(it.label, it.url))
            }
        }

        // Add Banner ads only if needed
        if (shouldDfpAdsBePlaced) {
            // Ad targeting is derived from the whole detail, and the ad row is placed before the
            // description.
            val targeting = AdHelper.getTargetingForAdOfPsoDetail(psoDetail)
            items.add(DfpAdItem(targeting))
        }

        // The description row is the only DataItem without a title.
        psoDetail.event.description?.takeIf { it.isNotEmpty() }?.let { description ->
            items.add(DataItem(null, listOf(description)))
        }

        // A single LogoItem heads the filter rows. It appears only when at least one of the two
        // filter lists is non-empty.
        if (psoDetail.locationFilters.isNotEmpty() || psoDetail.categoryFilters.isNotEmpty()) {
            items.add(LogoItem())
            if (psoDetail.locationFilters.isNotEmpty()) {
                // The location title is a format string filled with the upper-cased city, so a
                // city of Autun puts AUTUN into the title.
                items.add(FilterItem(getAppString(R.string.pso_detail_location_filter_title)
                                             .format(psoDetail.event.city.uppercase()),
                                     psoDetail.locationFilters))
            }

            if (psoDetail.categoryFilters.isNotEmpty()) {
                items.add(FilterItem(getAppString(R.string.pso_detail_category_filter_title),
                                     psoDetail.categoryFilters))
            }
        }

        return items
    }

    private fun loadDetail(detailUrl: String?) {
        // With no url, nothing is observed and the LiveData never receives a value.
        if (detailUrl.isNullOrEmpty()) return

        val detail = psoRepository.getDetail(detailUrl)
        val mediator = detailItemLiveData as MediatorLiveData
        // Null emissions and loading emissions are ignored. The first non-loading emission
        // detaches the source, so at most one result is ever handled. If that emission is not
        // final, nothing is posted.
        mediator.addSource(detail) {
            if (it?.isLoading == false) {
                mediator.removeSource(detail)
                if (it.isFinal) {
                    val psoDetailData = it.data
                    if (psoDetailData != null) {
                        leisureEvent = psoDetailData.event
                        // postValue hands the rows to the main thread later, by which time
                        // leisureEvent is already set.
                        mediator.postValue(getDetailItems(psoDetailData))
                        tagScreen(detailUrl, trackingProperties)
                        // Cleared so that the tracking properties are sent only with this first
                        // tag.
                        trackingProperties = null
                    } else {
                        mediator.postValue(null)
                    }
                }
            }
        }
    }

    private fun tagScreen(detailUrl: String, trackingProperties: Map<String, String>?) {
        AnalyticsHelper.External.tagPsoDetail(detailUrl, trackingProperties)
    }

    class Factory(
        private val baseApplication: BaseApplication,
        private val detailUrl: String?,
        private var trackingProperties: Map<String, String>?
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val globalConfiguration = baseApplication.globalConfigurationRepository.value
            // Ads count as switched on when the global configuration has not been loaded.
            var nativeGamAdsSwitchOn = true
            if (globalConfiguration != null) {
                nativeGamAdsSwitchOn = globalConfiguration.nativeGamAdsSwitchOn
            }

            val psoRepository = baseApplication.psoRepository
            val zoomRepository = baseApplication.zoomRepository

            // Retrieve the current user authorisation
            val userAuthorisation = SessionData.userAuthorisation
            // Ad rows need all three conditions: ads allowed by the user's capabilities, the
            // native ad switch on, and a session authorisation that permits Google ads. A missing
            // authorisation counts as not permitted.
            val shouldDfpAdsBePlaced: Boolean =
                (baseApplication.userCapabilitiesHelper.shouldAdsBeDisplayed()
                        && nativeGamAdsSwitchOn && userAuthorisation?.isGoogleAdsAuthorised ?: false)

            // modelClass is not checked, so this factory always returns a PsoDetailViewModel cast
            // to the requested type.
            @Suppress("UNCHECKED_CAST") return PsoDetailViewModel(psoRepository, zoomRepository,
                                                                  shouldDfpAdsBePlaced,
                                                                  detailUrl,
                                                                  trackingProperties) as T
        }
    }
}
