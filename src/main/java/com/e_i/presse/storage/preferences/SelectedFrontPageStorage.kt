/*
 * Keeps a String in the preferences under the SELECTED_FRONT_PAGE_KEY key.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class SelectedFrontPageStorage(p: Preferences, e: AppExecutors) : StorageBase<String>(p, e, "SELECTED_FRONT_PAGE_KEY", String::class.java)
