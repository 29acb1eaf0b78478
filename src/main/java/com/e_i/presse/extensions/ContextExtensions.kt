package com.e_i.presse.extensions

import android.content.Context
import android.content.res.Configuration

/** Whether the app is shown in dark mode (the night mode the app or the system chose). */
fun Context._isAppInDarkMode(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
