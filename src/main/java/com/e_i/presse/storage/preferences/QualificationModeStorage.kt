/*
 * Keeps a Boolean in the preferences under the QUALIFICATION_MODE key, via StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class QualificationModeStorage(p: Preferences, e: AppExecutors) : StorageBase<Boolean>(p, e, "QUALIFICATION_MODE", Boolean::class.java)
