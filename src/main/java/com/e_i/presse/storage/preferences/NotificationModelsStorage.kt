/*
 * Keeps a list of NotificationModel under SUBSCRIBED_NOTIFICATION_MODELS; the TypeToken gives
 * Preferences.load the element type, which a plain List class could not carry.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.NotificationModel
import com.google.gson.reflect.TypeToken

class NotificationModelsStorage(p: Preferences, e: AppExecutors) : StorageBase<List<NotificationModel>>(p, e, "SUBSCRIBED_NOTIFICATION_MODELS", object : TypeToken<List<NotificationModel>>() {}.type)
