/*
 * Keeps a Date in the preferences under the TIMELINE_DISPLAY_DATE key, through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import java.util.Date

class TimelineStorage(p: Preferences, e: AppExecutors) : StorageBase<Date>(p, e, "TIMELINE_DISPLAY_DATE", Date::class.java)
