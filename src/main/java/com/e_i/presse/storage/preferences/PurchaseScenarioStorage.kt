/*
 * Keeps a String in the preferences under the PURCHASE_SCENARIO key.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class PurchaseScenarioStorage(p: Preferences, e: AppExecutors) : StorageBase<String>(p, e, "PURCHASE_SCENARIO", String::class.java)
