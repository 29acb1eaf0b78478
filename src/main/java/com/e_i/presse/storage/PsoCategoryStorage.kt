/*
 * Keeps the leisure-event categories in preferences under PSO_CATEGORIES; the TypeToken carries
 * the full List<Category> type, which a class literal cannot.
 */
package com.e_i.presse.storage

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.storage.preferences.StorageBase
import com.google.gson.reflect.TypeToken

class PsoCategoryStorage(p: Preferences, e: AppExecutors) : StorageBase<List<Category>>(p, e, "PSO_CATEGORIES", object : TypeToken<List<Category>>() {}.type)
