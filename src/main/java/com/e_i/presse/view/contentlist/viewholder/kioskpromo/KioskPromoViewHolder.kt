/*
 * Turns the promotion data into a horizontal list of editions inside a portal row. `bind` rebuilds
 * the `elements` list from the data and refreshes the inner adapter, which binds each element into
 * a `KioskPromoHighlightedProductViewHolder`. Taps on an edition or its cancel button come back
 * through `EditionViewHolderListener`, and this class turns the tapped element into its index in
 * `elements` before calling `Listener`. A drag on the inner list and a tap on the kiosk button go
 * to `Listener` directly. A row with no editions is hidden.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus
import com.e_i.presse.helpers.kiosk.KioskPromoHelper
import com.e_i.presse.view.common.LinkView
import com.e_i.presse.view.contentlist.viewholder.portal.HotUpdatable
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder
import com.e_i.presse.view.kiosk.viewobjects.EditionElement

/**
 * The kiosk promotion of a portal: the highlighted editions (the one downloading shows its
 * progress) and a button to the kiosk. Taps go to the listener with the edition's position.
 */
class KioskPromoViewHolder private constructor(itemView: View, private val listener: Listener) : RecyclerView.ViewHolder(itemView),
    HotUpdatable, EditionViewHolder.EditionViewHolderListener {

    /**
     * Callbacks to the row's owner; the positions passed are indices into the current `elements`
     * list.
     */
    interface Listener {
        fun userHasClickedOnKioskPromoGoToKiosk(buttonText: String)
        fun userHasClickedOnKioskPromoItemCancelButton(position: Int)
        fun userHasClickedOnKioskPromoProduct(position: Int)
        fun userHasScrolledKioskPromo()
    }

    private val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_products)
    private val goToKiosk: LinkView? = itemView.findViewById(R.id.v_go_to_kiosk)
    /**
     * Replaced as a whole on each `bind`; the adapter and both click callbacks read it, so they
     * always see the latest bound list.
     */
    private var elements: List<EditionElement> = emptyList()
    /**
     * The adapter holds no data of its own and reads `elements` at bind time, so every
     * reassignment of `elements` must be followed by a notify call.
     */
    private val adapter = object : RecyclerView.Adapter<KioskPromoHighlightedProductViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            KioskPromoHighlightedProductViewHolder.newInstance(parent, this@KioskPromoViewHolder)

        override fun onBindViewHolder(holder: KioskPromoHighlightedProductViewHolder, position: Int) = holder.bind(elements[position])

        override fun getItemCount() = elements.size
    }

    init {
        recyclerView?.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the move into the dragging state reports, so one touch drag gives one
                // callback, and the settling and idle states of a fling add none.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) listener.userHasScrolledKioskPromo()
            }
        })
        // The button's text is read when it is tapped, not when the holder is built.
        goToKiosk?.setOnClickListener { listener.userHasClickedOnKioskPromoGoToKiosk(goToKiosk.text.toString()) }
    }

    fun bind(data: KioskPromoHelper.KioskPromoData?) {
        // Null data or null products both give an empty list; each edition is converted with the
        // same `data`, so the one downloading product is compared against every edition.
        elements = data?.products?.map { toElement(it, data) } ?: emptyList()
        // GONE rather than INVISIBLE, so an empty promotion takes no room in the portal.
        itemView.visibility = if (elements.isEmpty()) View.GONE else View.VISIBLE
        // The whole list may change on each bind, so the full refresh is used instead of per-item
        // notifications.
        @Suppress("NotifyDataSetChanged")
        adapter.notifyDataSetChanged()
    }

    private fun toElement(edition: DatedEdition, data: KioskPromoHelper.KioskPromoData): EditionElement {
        // Only the edition equal to the downloading product's data gets download state; for every
        // other edition `downloading` is null.
        val downloading = data.downloadingProduct?.takeIf { it.data == edition }
        // When a Milibris format exists, its resource flag is used and the flag passed as
        // `!isMilibris` is false; otherwise the PDF format's flag is used.
        val isMilibris = edition.formatMilibris != null
        // Download state comes from `downloading` when it matches: the status falls back to ERROR
        // and the progress to 0f otherwise. The two `DownloadedProductBase` checks count only when
        // no download matches, so an edition being downloaded again shows the download's state.
        // For example, a match with status SUCCESS at 100f gives true for the first flag and false
        // for the update flag.
        return EditionElement(
            edition.edition.code,
            edition.edition.label,
            edition.imageUrl ?: "",
            downloading?.status == DownloadProductStatus.SUCCESS || (downloading == null && edition is DownloadedProductBase),
            downloading == null && edition is DownloadedProductBase && edition.shouldBeUpdated,
            downloading?.status ?: DownloadProductStatus.ERROR,
            downloading?.downloadPercentage ?: 0f,
            edition.publicationDate,
            (if (isMilibris) edition.formatMilibris else edition.formatPdf)?.isRequiresResourceToBeViewed ?: false,
            true,
            edition.universe,
            !isMilibris,
            edition.message
        )
    }

    /**
     * `indexOf` compares elements by equality and gives -1 when the element is no longer in the
     * current list.
     */
    override fun userHasClickedOnEdition(editionElement: EditionElement) {
        listener.userHasClickedOnKioskPromoProduct(elements.indexOf(editionElement))
    }

    override fun userHasClickedOnCancel(editionElement: EditionElement) {
        listener.userHasClickedOnKioskPromoItemCancelButton(elements.indexOf(editionElement))
    }

    companion object {
        @JvmStatic
        fun newInstance(parent: ViewGroup, listener: Listener) =
            KioskPromoViewHolder(ViewUtils.inflateView(parent, R.layout.kiosk_promo_layout), listener)
    }
}
