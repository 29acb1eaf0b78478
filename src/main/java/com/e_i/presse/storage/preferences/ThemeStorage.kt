/*
 * Keeps an Int under THEME, typed as the boxed Integer class.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class ThemeStorage(p: Preferences, e: AppExecutors) : StorageBase<Int>(p, e, "THEME", Int::class.javaObjectType)
