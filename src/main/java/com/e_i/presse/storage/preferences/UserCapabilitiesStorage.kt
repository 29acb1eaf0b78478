/*
 * Keeps one UserCapabilities value under USER_CAPABILITIES, loaded back as that class through
 * StorageBase's preferences calls.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.user.UserCapabilities

class UserCapabilitiesStorage(p: Preferences, e: AppExecutors) : StorageBase<UserCapabilities>(p, e, "USER_CAPABILITIES", UserCapabilities::class.java)
