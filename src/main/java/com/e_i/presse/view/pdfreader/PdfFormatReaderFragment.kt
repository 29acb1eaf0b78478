/*
 * Opens a downloaded PDF file read-only when the view is created and shows each page as a
 * screen-wide bitmap in a vertical list. The file descriptor and the PdfRenderer are kept in
 * fields that the inner adapter reads, both for the row count and for drawing each page when it is
 * bound. Both are closed and cleared in onDestroyView. If there is no file path, or opening fails,
 * the renderer stays null: the error text is shown and the list has no rows.
 */
package com.e_i.presse.view.pdfreader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomTextView
import java.io.File
import java.io.IOException

/**
 * Reads a downloaded PDF edition, page after page.
 */
class PdfFormatReaderFragment : FragmentBase<FragmentBaseListener>() {

    /**
     * Must be set before the view is created: its edition label becomes the title, and its file
     * path is the PDF that gets opened.
     */
    @JvmField
    var downloadedPdfProduct: DownloadedPdfProduct? = null

    /**
     * The descriptor stays open for as long as the renderer reads from it, so both are closed
     * together in onDestroyView.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_pdf_reader_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        view.findViewById<View>(R.id.back_button).setOnClickListener { listener?.userHasClickedOnBackButton() }
        view.findViewById<CustomTextView>(R.id.title_textview).text = downloadedPdfProduct?.edition?.label
        val path = downloadedPdfProduct?.filePath
        try {
            if (path != null) {
                // The file is only read, so it is opened read-only. The renderer below needs a
                // seekable descriptor such as this one.
                fileDescriptor = ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
                renderer = PdfRenderer(fileDescriptor!!)
            }
        } catch (e: IOException) {
            // A failed open leaves no renderer. That turns on the error text below and makes the
            // adapter report zero pages.
            renderer = null
        } catch (e: SecurityException) {
            renderer = null
        }
        // Runs after the open attempt, so it shows the outcome: visible when there is no path or
        // opening failed, gone otherwise.
        view.findViewById<View>(R.id.error_textview).visibility = if (renderer == null) View.VISIBLE else View.GONE
        view.findViewById<RecyclerView>(R.id.pages_recyclerview).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter reads the renderer field each time it is asked, so it sees whatever the
            // open attempt above left there.
            adapter = PageAdapter()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AnalyticsHelper.tagPdfFormatScreen(downloadedPdfProduct)
    }

    override fun onDestroyView() {
        // The renderer is closed before the descriptor it reads. Nulling both afterwards makes any
        // later bind return early, with no rows.
        renderer?.close()
        fileDescriptor?.close()
        renderer = null
        fileDescriptor = null
        super.onDestroyView()
    }

    override fun shouldHideBottomNavigationBar(): Boolean = true

    private inner class PageAdapter : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {

        /**
         * With no renderer there are zero rows, so nothing is ever bound.
         */
        override fun getItemCount(): Int = renderer?.pageCount ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
                PageViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Lets the wrap_content height follow the bitmap's aspect ratio, so each page
                    // keeps its proportions at full width.
                    adjustViewBounds = true
                })

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            val pdfRenderer = renderer ?: return
            // Every page is rendered at the screen width in pixels, and the height follows from
            // it.
            val width = holder.itemView.resources.displayMetrics.widthPixels
            // PdfRenderer allows only one open page at a time, so use closes each page right after
            // it is drawn. The height keeps the page ratio with integer division: a 612 by 792
            // page on a 1080-pixel screen gives 1080 * 792 / 612 = 1397 pixels.
            pdfRenderer.openPage(position).use { page ->
                val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                // A new bitmap starts transparent and render only draws the page content, so the
                // white fill gives the page its paper background.
                bitmap.eraseColor(Color.WHITE)
                // With no clip rectangle and no transform, the page is scaled to fill the whole
                // bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                (holder.itemView as ImageView).setImageBitmap(bitmap)
            }
        }

        inner class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
