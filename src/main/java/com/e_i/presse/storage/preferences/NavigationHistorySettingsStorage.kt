/*
 * Keeps one HistorySettings value under NAVIGATION_HISTORY_SETTINGS, loaded as that class and
 * saved through StorageBase's preferences calls.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.history.HistorySettings

class NavigationHistorySettingsStorage(p: Preferences, e: AppExecutors) : StorageBase<HistorySettings>(p, e, "NAVIGATION_HISTORY_SETTINGS", HistorySettings::class.java)
