/*
 * Keeps a Date in the preferences under USER_CUSTOM_PAGE_UPDATE_DATE, read and written through
 * StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import java.util.Date

class UserCustomPageUpdateDateStorage(p: Preferences, e: AppExecutors) : StorageBase<Date>(p, e, "USER_CUSTOM_PAGE_UPDATE_DATE", Date::class.java)
