/*
 * Keeps a Float under ZOOM, typed as the boxed Float class.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences

class ZoomStorage(p: Preferences, e: AppExecutors) : StorageBase<Float>(p, e, "ZOOM", Float::class.javaObjectType)
