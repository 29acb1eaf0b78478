/*
 * Shows the downloaded products in a grid of check boxes. Ticked products are collected in
 * selectedProducts; the delete button passes them to the repository's deleteDownloadProducts, and
 * the validate button tells the listener that editing is done. Each emission of the repository
 * list replaces products, drops any selection no longer in it and redraws the grid. The adapter is
 * an inner class that reads products and selectedProducts straight from the fragment, so those two
 * fields decide what is shown and ticked.
 */
package com.e_i.presse.view.kiosk.librarymodification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * Editing the library: the user ticks downloaded editions and deletes them, then validates.
 */
class LibraryModifcationFragment : FragmentBase<LibraryModifcationFragment.Listener>() {

    /**
     * A fragment field that is not cleared in onDestroyView; membership uses the products' equals
     * and hashCode, and the set shrinks only when a new list arrives or after a delete.
     */
    private val selectedProducts = mutableSetOf<DownloadedProductBase>()
    private var products: List<DownloadedProductBase> = emptyList()
    private var adapter: ModificationAdapter? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_kiosk_library_modification_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            adapter = ModificationAdapter()
            it.findViewById<RecyclerView>(R.id.library_recyclerview).apply {
                layoutManager = GridLayoutManager(context, if (deviceIsTablet()) 4 else 2)
                adapter = this@LibraryModifcationFragment.adapter
            }
            it.findViewById<View>(R.id.delete_button).setOnClickListener {
                // An empty selection does nothing; otherwise a copy is passed, so clearing the set
                // right after cannot change the list the repository received.
                if (selectedProducts.isNotEmpty()) {
                    BaseApplication.getApplication().newsPaperRepository.deleteDownloadProducts(selectedProducts.toList())
                    // Cleared at once, without waiting for the deletion to reach the LiveData; the
                    // boxes on screen change at the next redraw, such as when the reduced list is
                    // emitted.
                    selectedProducts.clear()
                }
            }
            // Validating deletes nothing; ticked products that were not deleted stay in the
            // library.
            it.findViewById<View>(R.id.validate_button).setOnClickListener { listener?.userHasValidateModification() }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        BaseApplication.getApplication().newsPaperRepository.downloadedProducts.observe(viewLifecycleOwner, Observer { list ->
            products = list ?: emptyList()
            // Example: with A and B ticked, a new list holding only B drops A from the selection,
            // so a later delete cannot send it.
            selectedProducts.retainAll(products)
            adapter?.notifyDataSetChanged()
        })
    }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    private inner class ModificationAdapter : RecyclerView.Adapter<ModificationAdapter.ViewHolder>() {

        override fun getItemCount(): Int = products.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(ViewUtils.inflateView(parent, R.layout.kiosk_library_modification_item_layout))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val product = products[position]
            val imageUrl = if (!product.thumbnailPath.isNullOrEmpty()) ImageUtils.getFileImageUrl(product.thumbnailPath) else product.imageUrl
            ImageLoadingUtils.loadImageFromUrl(holder.caption, imageUrl, ImageView.ScaleType.FIT_CENTER)
            holder.date.text = DateToStringUtils.getLightDateUtcFormat(product.publicationDate)
            // The old listener is removed before the state is set; otherwise resetting a recycled
            // box would add or remove the product it showed before.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = product in selectedProducts
            // Each change of the box updates the set directly.
            holder.checkBox.setOnCheckedChangeListener { _, checked ->
                if (checked) selectedProducts.add(product) else selectedProducts.remove(product)
            }
            // A tap anywhere on the cell toggles the box, which then runs its listener.
            holder.itemView.setOnClickListener { holder.checkBox.toggle() }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val caption: ImageView = view.findViewById(R.id.edition_caption_imageview)
            val date: CustomTextView = view.findViewById(R.id.edition_date_textview)
            val checkBox: CheckBox = view.findViewById(R.id.edition_checkbox)
        }
    }

    interface Listener : FragmentBaseListener {
        fun userHasValidateModification()
    }
}
