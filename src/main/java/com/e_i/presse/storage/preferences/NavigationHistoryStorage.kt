/*
 * Keeps a map from String to Long under NAVIGATION_HISTORY; the TypeToken carries the generic map
 * type to the loader.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.google.gson.reflect.TypeToken

class NavigationHistoryStorage(p: Preferences, e: AppExecutors) : StorageBase<Map<String, Long>>(p, e, "NAVIGATION_HISTORY", object : TypeToken<Map<String, Long>>() {}.type)
