/*
 * Keeps a Boolean in the preferences under the RGPD_OPT_OUT key, via StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class RGPDOptOutStorage(p: Preferences, e: AppExecutors) : StorageBase<Boolean>(p, e, "RGPD_OPT_OUT", Boolean::class.java)
