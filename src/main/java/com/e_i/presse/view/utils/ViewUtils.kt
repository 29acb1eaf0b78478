package com.e_i.presse.view.utils

import android.content.Context
import android.widget.Toast
import com.e_i.presse.R

/**
 * Small helpers shared by the screens.
 */
object ViewUtils {
    /** Tells the user whether the content is now in, or out of, the read-later list. */
    @JvmStatic
    fun showToastForClickOnReadLaterButton(context: Context, isAdded: Boolean) {
        Toast.makeText(context, if (isAdded) R.string.readlater_message_added else R.string.readlater_message_removed, Toast.LENGTH_SHORT).show()
    }
}
