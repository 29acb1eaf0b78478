/*
 * Keeps a Boolean in preferences under ANONYMOUS_ACCOUNT through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class AnonymousAccountStorage(p: Preferences, e: AppExecutors) : StorageBase<Boolean>(p, e, "ANONYMOUS_ACCOUNT", Boolean::class.java)
