/*
 * Keeps a list of strings under BATCH_CHANNELS; the TypeToken keeps its element type.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.google.gson.reflect.TypeToken

class BatchChannelsStorage(p: Preferences, e: AppExecutors) : StorageBase<List<String>>(p, e, "BATCH_CHANNELS", object : TypeToken<List<String>>() {}.type)
