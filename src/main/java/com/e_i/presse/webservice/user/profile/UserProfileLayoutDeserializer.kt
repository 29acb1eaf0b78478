/*
 * Builds a UserProfileLayout from a user-profile JSON object through Gson and rejects the whole
 * layout when required parts are missing. deserialize reads the top-level strings, then walks the
 * messages and menuBlocks arrays and hands each object to a private helper, which calls
 * deserializeMenu for nested menus and deserializePicto for block icons. Each helper returns null
 * for an entry it cannot build. Each array reader drops those nulls and turns an array left empty
 * into null. The Gson context is passed down so analytics properties and links can be
 * deserialized.
 */
package com.e_i.presse.webservice.user.profile

import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.user.profile.CustomerAreaMenu
import com.e_i.presse.businessmodel.user.profile.LinkMenu
import com.e_i.presse.businessmodel.user.profile.LogoutMenu
import com.e_i.presse.businessmodel.user.profile.MenuBase
import com.e_i.presse.businessmodel.user.profile.MenuBlock
import com.e_i.presse.businessmodel.user.profile.UserProfileLayout
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class UserProfileLayoutDeserializer : JsonDeserializer<UserProfileLayout> {
    /**
     * JSON keys; LABEL, URL and TYPE are shared between the layout, message, picto and menu
     * levels, while MENU names a single object and MENUS an array.
     */
    companion object {
        private const val SCREEN_TITLE = "screenTitle"
        private const val HELLO_MESSAGE = "helloMessage"
        private const val MESSAGES = "messages"
        private const val LABEL = "label"
        private const val MENU = "menu"
        private const val MESSAGE_PIANO_PROPERTIES = "pianoProperties"
        private const val MENU_BLOCKS = "menuBlocks"
        private const val TITLE = "title"
        private const val SUBTITLE = "subtitle"
        private const val PICTO = "picto"
        private const val MENUS = "menus"
        private const val TYPE = "type"
        private const val LINK = "link"
        private const val URL = "url"
        private const val PIANO = "piano"
        private const val PIANO_PROPERTIES = "properties"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): UserProfileLayout? {
        // A null context also yields null, since the nested properties and link reads rely on it.
        if (context == null || json == null || json.isJsonNull || !json.isJsonObject) return null

        val jsonObject = json.asJsonObject

        // The presence check maps both a missing key and an explicit JSON null to a null title.
        val screenTitle = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SCREEN_TITLE)) {
            jsonObject[SCREEN_TITLE].asString
        } else null


        val helloMessage = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HELLO_MESSAGE)) {
            jsonObject[HELLO_MESSAGE].asString
        } else null

        // Messages are optional: a missing array, or one whose entries all fail, gives null
        // without rejecting the layout; for example [null, {"label":""}] drops both entries and
        // gives null.
        val messages = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MESSAGES) && jsonObject[MESSAGES].isJsonArray) {
            jsonObject[MESSAGES].asJsonArray.mapNotNull {
                if (it == null || it.isJsonNull || !it.isJsonObject) return@mapNotNull null
                deserializerMessage(it.asJsonObject, context)
            }.ifEmpty { null }
        } else null

        // Unlike messages, menu blocks are required, so a null here makes the result at the end
        // null.
        val menuBlocks =
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MENU_BLOCKS) && jsonObject[MENU_BLOCKS].isJsonArray) {
                jsonObject[MENU_BLOCKS].asJsonArray.mapNotNull {
                    if (it == null || it.isJsonNull || !it.isJsonObject) return@mapNotNull null
                    deserializerMenuBlock(it.asJsonObject, context)
                }.ifEmpty { null }
            } else null

        // The tag information is kept only when the piano object has a non-empty url; its
        // properties are optional.
        val pianoInformation = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PIANO) && jsonObject[PIANO].isJsonObject) {
            val jsonPiano = jsonObject[PIANO].asJsonObject

            val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonPiano, URL)) jsonPiano[URL].asString else null
            val properties = if (ParserUtils.checkPresenceAndNotNullValue(jsonPiano, PIANO_PROPERTIES)) {
                context.deserialize<PianoAnalyticProperties?>(
                    jsonPiano[PIANO_PROPERTIES],
                    PianoAnalyticProperties::class.java,
                )?.also {
                    it.normalize()
                }
            } else null

            // For example {"url":"","properties":{...}} gives null here, and the parsed properties
            // are discarded with it.
            if (url.isNullOrEmpty()) {
                null
            } else {
                UserProfileLayout.TagInformation(url, properties)
            }
        } else null

        // A layout needs a non-empty screen title, a non-empty hello message and at least one
        // surviving menu block; messages and pianoInformation may stay null.
        return if (screenTitle.isNullOrEmpty()
            || helloMessage.isNullOrEmpty()
            || menuBlocks == null
        ) null else UserProfileLayout(screenTitle, helloMessage, messages, menuBlocks, pianoInformation)
    }

    /**
     * A message needs only a non-empty label; a menu or properties object that cannot be read
     * leaves that field null and still keeps the message.
     */
    private fun deserializerMessage(jsonObject: JsonObject, context: JsonDeserializationContext): UserProfileLayout.Message? {
        val label = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LABEL)) {
            jsonObject[LABEL].asString
        } else null

        val menu = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MENU)) {
            // A message holds one menu object, read with the same dispatch used for menu block
            // entries.
            deserializeMenu(jsonObject[MENU].asJsonObject, context)
        } else null

        val pianoAnalyticProperties =
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MESSAGE_PIANO_PROPERTIES)) {
                context.deserialize<PianoAnalyticProperties?>(
                    jsonObject[MESSAGE_PIANO_PROPERTIES],
                    PianoAnalyticProperties::class.java,
                )?.also {
                    it.normalize()
                }
            } else null

        return if (label.isNullOrEmpty()) null else UserProfileLayout.Message(label, menu, pianoAnalyticProperties)
    }

    /**
     * A block survives only if at least one of its menu entries parses; title, subtitle and picto
     * may all be null.
     */
    private fun deserializerMenuBlock(jsonObject: JsonObject, context: JsonDeserializationContext): MenuBlock? {
        val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE)) {
            jsonObject[TITLE].asString
        } else null

        val subtitle = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SUBTITLE)) {
            jsonObject[SUBTITLE].asString
        } else null

        val picto = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PICTO)) {
            deserializePicto(jsonObject[PICTO].asJsonObject)
        } else null

        val menu = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MENUS) && jsonObject[MENUS].isJsonArray) {
            jsonObject[MENUS].asJsonArray.mapNotNull {
                if (it == null || it.isJsonNull || !it.isJsonObject) return@mapNotNull null
                deserializeMenu(it.asJsonObject, context)
            }.ifEmpty { null }
        } else null

        return if (menu == null) null else MenuBlock(title, subtitle, picto, menu)
    }

    private fun deserializePicto(jsonObject: JsonObject): MenuBlock.Picto? {
        val type = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE)) {
            MenuBlock.Picto.Type.parse(jsonObject[TYPE].asString)
        } else null

        // When the type key is missing or parse gives null, the block simply has no picto.
        return if (type == null) null else MenuBlock.Picto(type)
    }

    /**
     * Chooses the menu subclass from the type string, and each branch checks its own required
     * fields: a customer area needs a non-empty label and url, a link needs a deserialized Link,
     * and a logout needs a non-empty label.
     */
    private fun deserializeMenu(jsonObject: JsonObject, context: JsonDeserializationContext): MenuBase? {
        val menuType = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE)) {
            MenuBase.Type.parse(jsonObject[TYPE].asString)
        } else null

        return when (menuType) {
            MenuBase.Type.CUSTOMER_AREA -> {
                val label = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LABEL)) {
                    jsonObject[LABEL].asString
                } else null

                val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL)) {
                    jsonObject[URL].asString
                } else null

                if (label.isNullOrEmpty() || url.isNullOrEmpty()) null else CustomerAreaMenu(label, url)
            }
            MenuBase.Type.LINK -> {
                val link = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LINK)) {
                    // A null result from the Link deserialization drops this menu entry.
                    ParserUtils.deserializeObject(context, jsonObject[LINK], Link::class.java)
                } else null
                if (link == null) null else LinkMenu(link)
            }
            MenuBase.Type.LOGOUT -> {
                val label = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LABEL)) {
                    jsonObject[LABEL].asString
                } else null

                if (label.isNullOrEmpty()) null else LogoutMenu(label)
            }
            // Covers a missing type key as well as a type string that parse maps to null.
            null -> null
        }
    }
}
