// Stand-in for the maker's framework functions com.ei.extensions.getAppString.
package com.ei.extensions

import androidx.annotation.StringRes
import com.ei.EIApplication

/** The application's string of this resource id. */
@JvmName("getAppStringOf")
fun @receiver:StringRes Int.getAppString(): String = EIApplication.getApplication().getString(this)

/** The application's string of the resource id. */
fun getAppString(@StringRes id: Int): String = EIApplication.getApplication().getString(id)
