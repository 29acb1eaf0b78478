/*
 * Fetches the customer-area layout from "user/profilelayout" as JSON, parsed by a Gson that this
 * class builds itself.
 */
package com.e_i.presse.webservice.user.profile

import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.user.profile.UserProfileLayout
import com.e_i.presse.webservice.JsonWebserviceBase
import com.e_i.presse.webservice.portal.deserializer.LinkDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The customer-area home of the session's account. */
class UserProfileLayoutWebservice : JsonWebserviceBase<UserProfileLayout>("user/profilelayout", UserProfileLayout::class.java) {
    /**
     * Registers the layout's own deserializer for the whole object, and LinkDeserializer so that
     * Link values read through this Gson use it.
     */
    override fun createGson(): Gson = GsonBuilder()
        .registerTypeAdapter(UserProfileLayout::class.java, UserProfileLayoutDeserializer())
        .registerTypeAdapter(Link::class.java, LinkDeserializer())
        .create()
}
