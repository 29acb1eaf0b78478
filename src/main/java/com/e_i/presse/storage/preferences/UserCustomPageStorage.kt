/*
 * Keeps a list of KeywordBlockLayout under USER_CUSTOM_PAGE; the TypeToken gives Preferences.load
 * the list's element type, which List's class alone lacks.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.google.gson.reflect.TypeToken

class UserCustomPageStorage(p: Preferences, e: AppExecutors) : StorageBase<List<KeywordBlockLayout>>(p, e, "USER_CUSTOM_PAGE", object : TypeToken<List<KeywordBlockLayout>>() {}.type)
