/*
 * Shows each suggested place as the label of one text row and reports the place of a clicked row
 * to the listener.
 */
package com.e_i.presse.view.pso.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.e_i.presse.businessmodel.pso.`object`.Location

/**
 * The places suggested while the user types one; a click picks it.
 */
class LocationAdapter(context: Context, @LayoutRes private val resource: Int, private val listener: Listener) :
        ArrayAdapter<Location>(context, resource) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when given; the layout's root must be a TextView, because the
        // row is cast to one below.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val location = getItem(position)
        (view as TextView).text = location?.label
        // The click listener is set again on every bind so a recycled row reports its current
        // place; a null item leaves the text empty and its click does nothing.
        view.setOnClickListener { location?.let { listener.userHasClickedOnLocation(it) } }
        return view
    }

    interface Listener {
        fun userHasClickedOnLocation(location: Location)
    }
}
