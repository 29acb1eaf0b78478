/*
 * Keeps a String in preferences under ELECTION_PROMOTION through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class ElectionPromotionStorage(p: Preferences, e: AppExecutors) : StorageBase<String>(p, e, "ELECTION_PROMOTION", String::class.java)
