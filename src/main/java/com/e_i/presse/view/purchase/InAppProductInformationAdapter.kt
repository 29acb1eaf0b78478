/*
 * Shows the purchase offers as rows with name and price, colours the text by theme and dims every
 * row but the selected one. The selection starts at the first product flagged selected in the list
 * given to setProductDescriptions and moves to a row when it is clicked; each change redraws all
 * rows.
 */
package com.e_i.presse.view.purchase

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.businessmodel.purchase.ProductTheme
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView

/**
 * The offered products of the purchase screen; a click selects one.
 */
class InAppProductInformationAdapter(private val listener: Listener) : RecyclerView.Adapter<InAppProductInformationAdapter.ProductViewHolder>() {

    private var products: List<Product> = emptyList()
    private var theme: ProductTheme = ProductTheme.WHITE_RED
    /**
     * The selection is kept by product id, not by position, so it follows the product across
     * redraws; two products sharing an id would both look selected.
     */
    private var selectedId: String? = null

    fun setProductDescriptions(productDescriptions: List<Product>?) {
        // A null list shows no rows.
        products = productDescriptions ?: emptyList()
        // With no product flagged selected, selectedId is null and every row is dimmed.
        selectedId = products.firstOrNull { it.selected }?.id
        notifyDataSetChanged()
    }

    fun setTheme(theme: ProductTheme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
            ProductViewHolder(ViewUtils.inflateView(parent, R.layout.inapp_product_item_layout))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        val information = product.tagInformation
        // Without tag information the row shows the product id and an empty price.
        holder.nameTextView.text = information?.product ?: product.id
        // Price with two decimals, then the currency, in the default locale; e.g. 4.5 and EUR give
        // 4.50 EUR in an English locale.
        holder.priceTextView.text = information?.let { String.format("%.2f %s", it.price, it.currency) } ?: ""
        val isSelected = product.id == selectedId
        // The four listed themes get black text; any other theme gets white.
        val dark = theme == ProductTheme.WHITE_RED || theme == ProductTheme.WHITE_BLUE || theme == ProductTheme.BLUE || theme == ProductTheme.RED
        val color = ContextCompat.getColor(holder.itemView.context, if (dark) R.color.text_color_black else R.color.invariant_white)
        holder.nameTextView.setTextColor(color)
        holder.priceTextView.setTextColor(color)
        holder.itemView.isSelected = isSelected
        // Rows that are not selected are drawn at 60 % opacity.
        holder.itemView.alpha = if (isSelected) 1f else 0.6f
        holder.itemView.setOnClickListener {
            // The row is selected and redrawn before the listener hears of the click.
            selectedId = product.id
            notifyDataSetChanged()
            listener.userHasClickedOnProduct(product.id)
        }
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: CustomTextView = view.findViewById(R.id.product_name_textview)
        val priceTextView: CustomTextView = view.findViewById(R.id.product_price_textview)
    }

    interface Listener {
        fun userHasClickedOnProduct(productId: String?)
    }
}
