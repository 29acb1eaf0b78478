package com.e_i.presse.core.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes

object ViewUtils {
    /** The layout inflated with the parent's layout parameters, not attached to it. */
    fun inflateView(parent: ViewGroup, @LayoutRes layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    /** Hides the soft keyboard shown for the view's window. */
    fun hideKeyboard(context: Context?, view: View?) {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /** The status bar's height in pixels, 0 when the system does not give it. */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
