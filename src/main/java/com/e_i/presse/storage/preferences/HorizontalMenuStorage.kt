/*
 * Keeps a String in the preferences under the HORIZONTAL_MENU key, through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class HorizontalMenuStorage(p: Preferences, e: AppExecutors) : StorageBase<String>(p, e, "HORIZONTAL_MENU", String::class.java)
