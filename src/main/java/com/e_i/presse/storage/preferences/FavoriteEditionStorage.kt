/*
 * Keeps one Edition in preferences under FAVORITE_EDITION through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.newspaper.Edition

class FavoriteEditionStorage(p: Preferences, e: AppExecutors) : StorageBase<Edition>(p, e, "FAVORITE_EDITION", Edition::class.java)
