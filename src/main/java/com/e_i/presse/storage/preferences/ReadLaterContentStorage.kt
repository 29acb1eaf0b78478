/*
 * Keeps the list of ReadLaterContent under READ_LATER_CONTENTS; the TypeToken hands
 * Preferences.load the list's full generic type, element class included.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.google.gson.reflect.TypeToken

class ReadLaterContentStorage(p: Preferences, e: AppExecutors) : StorageBase<List<ReadLaterContent>>(p, e, "READ_LATER_CONTENTS", object : TypeToken<List<ReadLaterContent>>() {}.type)
