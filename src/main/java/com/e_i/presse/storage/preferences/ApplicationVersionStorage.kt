/*
 * Keeps a String in preferences under APPLICATION_VERSION through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class ApplicationVersionStorage(p: Preferences, e: AppExecutors) : StorageBase<String>(p, e, "APPLICATION_VERSION", String::class.java)
