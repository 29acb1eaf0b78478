/*
 * Shows the downloaded products from the news repository in a grid, two columns on phones and four
 * on tablets, with an empty view when there are none. A tap first checks that the file is still on
 * the device and sends an analytics tag. It then opens a miLibris product through MilibrisHelper
 * when the host is MainActivity, and hands any other product to the listener. The adapter and
 * empty view are created in onCreateView, filled by the observer set in onActivityCreated and
 * released in onDestroyView.
 */
package com.e_i.presse.view.kiosk.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.milibris.MilibrisHelper
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.home.MainActivity
import com.e_i.presse.view.kiosk.KioskUtils
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils
import com.google.android.material.snackbar.Snackbar

/**
 * The downloaded editions. A PDF opens in the PDF reader, a miLibris edition in the miLibris reader.
 */
class LibraryFragment : FragmentBase<LibraryFragment.Listener>() {

    private var adapter: LibraryAdapter? = null
    private var emptyView: View? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_kiosk_library_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            // Rebuilt with each view, since onDestroyView drops it; its click lambda calls back
            // into openEdition.
            adapter = LibraryAdapter { product -> openEdition(product) }
            it.findViewById<RecyclerView>(R.id.library_recyclerview).apply {
                layoutManager = GridLayoutManager(context, if (deviceIsTablet()) 4 else 2)
                adapter = this@LibraryFragment.adapter
            }
            emptyView = it.findViewById(R.id.empty_library_view)
            // Both buttons only notify the listener; with no listener the click does nothing.
            it.findViewById<View>(R.id.add_newspaper_button).setOnClickListener { listener?.userHasClickedOnAddNewsPaper() }
            it.findViewById<View>(R.id.modify_button).setOnClickListener { listener?.userHasClickedOnModifyLibrary() }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with the view's lifecycle, so updates stop with the view; each emission
        // replaces the whole list.
        BaseApplication.getApplication().newsPaperRepository.downloadedProducts.observe(viewLifecycleOwner, Observer { products ->
            val list = products ?: emptyList()
            adapter?.products = list
            emptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        })
        AnalyticsHelper.tagLibraryScreen()
    }

    override fun onDestroyView() {
        adapter = null
        emptyView = null
        super.onDestroyView()
    }

    private fun openEdition(product: DownloadedProductBase) {
        // A product whose file is gone shows a long snackbar instead of opening; this code leaves
        // it in the list.
        if (!KioskUtils.isDownloadedProductInStorage(product)) {
            view?.let { Snackbar.make(it, R.string.kiosk_message_editionmissing, Snackbar.LENGTH_LONG).show() }
            return
        }
        AnalyticsHelper.Kiosk.tagOpenFromLibrary(product.edition.label, product.publicationDate)
        // miLibris products need the MainActivity instance to open their reader; under any other
        // host nothing opens, although the analytics tag has already been sent.
        if (product is DownloadedMilibrisProduct) {
            (activity as? MainActivity)?.let { MilibrisHelper.openReader(requireContext(), it, product) }
        } else {
            // Every other product is opened by the listener.
            listener?.userHasClickedOnEdition(product)
        }
    }

    private class LibraryAdapter(private val onClick: (DownloadedProductBase) -> Unit) : RecyclerView.Adapter<LibraryAdapter.ViewHolder>() {

        /**
         * Setting a list redraws every cell through notifyDataSetChanged, with no diffing.
         */
        var products: List<DownloadedProductBase> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = products.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(ViewUtils.inflateView(parent, R.layout.kiosk_edition_item_layout))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val product = products[position]
            // A local thumbnail, when its path is not empty, is used instead of the remote image
            // and is first turned into a file URL.
            val imageUrl = if (!product.thumbnailPath.isNullOrEmpty()) ImageUtils.getFileImageUrl(product.thumbnailPath) else product.imageUrl
            ImageLoadingUtils.loadImageFromUrl(holder.caption, imageUrl, ImageView.ScaleType.FIT_CENTER)
            holder.caption.contentDescription = product.edition.label
            holder.date.text = DateToStringUtils.getLightDateUtcFormat(product.publicationDate)
            // Each bind sets a new click listener, so a recycled cell opens the product it now
            // shows.
            holder.itemView.setOnClickListener { onClick(product) }
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val caption: ImageView = view.findViewById(R.id.edition_caption_imageview)
            val date: CustomTextView = view.findViewById(R.id.edition_date_textview)
        }
    }

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnEdition(downloadedProduct: DownloadedProductBase)
        fun userHasClickedOnModifyLibrary()
        fun userHasClickedOnAddNewsPaper()
    }
}
