/*
 * Keeps one HomeLayout under SELECTED_HOME_LAYOUT, handed to Preferences with HomeLayout's class
 * as the type to load.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout

class SelectedHomeLayoutStorage(p: Preferences, e: AppExecutors) : StorageBase<HomeLayout>(p, e, "SELECTED_HOME_LAYOUT", HomeLayout::class.java)
