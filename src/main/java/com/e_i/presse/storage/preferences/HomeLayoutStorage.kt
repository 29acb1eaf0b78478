/*
 * Keeps the list of HomeLayout under HOME_LAYOUTS; the TypeToken carries the full generic type for
 * StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout
import com.google.gson.reflect.TypeToken

class HomeLayoutStorage(p: Preferences, e: AppExecutors) : StorageBase<List<HomeLayout>>(p, e, "HOME_LAYOUTS", object : TypeToken<List<HomeLayout>>() {}.type)
