/*
 * Keeps a String in the preferences under the USER_PASSWORD key, through StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class UserPasswordStorage(p: Preferences, e: AppExecutors) : StorageBase<String>(p, e, "USER_PASSWORD", String::class.java)
