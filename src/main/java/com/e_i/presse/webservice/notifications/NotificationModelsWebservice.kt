/*
 * Fetches the notification models the user can subscribe to.
 */
package com.e_i.presse.webservice.notifications

import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.webservice.JsonWebserviceBase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/** The notification models the user can subscribe to. */
class NotificationModelsWebservice : JsonWebserviceBase<List<NotificationModel>>("notifications/models", TYPE) {
    /**
     * Reads the answer's "models" array with the same list type that was given to the base class;
     * a missing "models" key gives null.
     */
    override fun convert(gson: Gson, json: JsonObject): List<NotificationModel>? = gson.fromJson(json.get("models"), TYPE)

    companion object {
        private val TYPE = object : TypeToken<List<NotificationModel>>() {}.type
    }
}
