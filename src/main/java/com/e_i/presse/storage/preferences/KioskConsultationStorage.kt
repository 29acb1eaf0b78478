/*
 * Keeps a Long in the preferences under KIOSK_LAST_CONSULTATION, read and written through
 * StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class KioskConsultationStorage(p: Preferences, e: AppExecutors) : StorageBase<Long>(p, e, "KIOSK_LAST_CONSULTATION", Long::class.java)
