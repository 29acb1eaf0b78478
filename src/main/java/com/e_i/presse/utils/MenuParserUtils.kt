/*
 * Turns the server's menu JSON into menu model objects. parseMenus reads a top-level array of
 * menus, while parseMenuBlocks reads an array of blocks, each with its own menus array, display
 * type, key and title. Both hand their menu arrays to menus, which parses each element with menu
 * and drops the entries that come back null or throw, so one bad entry does not fail the whole
 * list. menu picks the model class from the "type" string, and folders recurse into menus for
 * their children.
 */
package com.e_i.presse.utils

import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.menu.BlockDisplayType
import com.e_i.presse.businessmodel.menu.ContentTypeFilter
import com.e_i.presse.businessmodel.menu.FolderDisplayType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.businessmodel.menu.MenuCustomPage
import com.e_i.presse.businessmodel.menu.MenuEdition
import com.e_i.presse.businessmodel.menu.MenuEditionsFolder
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.businessmodel.menu.MenuFolder
import com.e_i.presse.businessmodel.menu.MenuFrontPage
import com.e_i.presse.businessmodel.menu.MenuHighlightedFormats
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.MenuLocationList
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Reads the server's menus into the menu model: a menu by its "type", its dates, and the menus of
 * its folder. A menu of an unknown type, or lacking a field its type needs, is left out.
 */
object MenuParserUtils {

    /** The "filter" of a latest-contents menu, as the contents webservice takes it. */
    @JvmStatic
    fun getStringForContentTypeFilter(filter: ContentTypeFilter): String = filter.name.lowercase()

    /** The menus of a JSON array (the horizontal menu). */
    @JvmStatic
    fun parseMenus(json: String): List<MenuBase> = menus(JsonParser.parseString(json).asJsonArray)

    /** The blocks of a JSON array (the main menu). */
    @JvmStatic
    fun parseMenuBlocks(json: String): List<MenuBlock> = JsonParser.parseString(json).asJsonArray.map { it.asJsonObject }.map { block ->
        MenuBlock(
            menus(block.getAsJsonArray("menus")),
            if (block.string("displayType").equals("alt", true)) BlockDisplayType.ALT else BlockDisplayType.DEFAULT,
            block.string("key").orEmpty(),
            block.string("title")
        )
    }

    /**
     * A missing array gives an empty list, and order is kept. runCatching turns any exception
     * inside menu into null: a !! on an absent required field, valueOf on an unknown filter or
     * displayType, or asJsonObject on a non-object element. mapNotNull then drops it, along with
     * unknown types. Example: [{"type":"external","url":"u"},{"type":"external"}] yields one
     * MenuExternal, because the second entry's url!! throws.
     */
    private fun menus(array: JsonArray?): List<MenuBase> = array?.mapNotNull { element ->
        runCatching { menu(element.asJsonObject) }.getOrNull()
    } ?: emptyList()

    /**
     * Reads the fields shared by all types first; key and title default to empty strings, and the
     * raw date strings, null when absent, go to ParserUtils.parseDateWithTime.
     */
    private fun menu(json: JsonObject): MenuBase? {
        val key = json.string("key").orEmpty()
        val title = json.string("title").orEmpty()
        val start = ParserUtils.parseDateWithTime(json.string("startDate"))
        val end = ParserUtils.parseDateWithTime(json.string("endDate"))
        // Types match exactly and case-sensitively; any other type, or none, returns null. Fields
        // read with !! are required for their type. filter and displayType are uppercased before
        // valueOf, the reverse of getStringForContentTypeFilter's lowercasing. frontPage and
        // customPage keep only the title, while highlightedFormats and locationList keep only key
        // and dates. In listByBlock, numberOfItems and relativeUrl are required, and a block's
        // model falls back to SIMPLE_LIST when its number is missing or matches no BlockModel
        // value.
        return when (json.string("type")) {
            "portal" -> MenuPortal(key, title, json.string("portalKey").orEmpty(), json.string("skinKey"), json.string("url").orEmpty(), start, end)
                .also { it.picto = json.string("picto") }
            "listContent" -> MenuListContent(key, title, start, end, json.string("keyword")!!)
            "lastContent" -> MenuLastContent(key, title, start, end, ContentTypeFilter.valueOf(json.string("filter")!!.uppercase()), json.string("keyword"))
            "listByBlock" -> MenuListByBlock(key, title, json.string("url")!!, start, end, json.getAsJsonArray("blocks").map { it.asJsonObject }.map { block ->
                KeywordBlockLayout(
                    block.string("title").orEmpty(), block.string("relativeUrl")!!, block.get("numberOfItems").asInt,
                    BlockModel.values().firstOrNull { it.value == block.get("model")?.asInt } ?: BlockModel.SIMPLE_LIST, block.string("skinKey")
                )
            })
            "external" -> MenuExternal(key, title, start, end, json.string("url")!!)
            "folder" -> MenuFolder(key, title, start, end, menus(json.getAsJsonArray("menus")), FolderDisplayType.valueOf(json.string("displayType")!!.uppercase()))
            "editionsFolder" -> MenuEditionsFolder(key, title, start, end, json.getAsJsonArray("editions").map { it.asJsonObject }.map { edition ->
                MenuEdition(
                    edition.string("title")!!, edition.string("subTitle"), edition.string("keyword")!!, edition.string("image"),
                    edition.string("code")!!, edition.string("key").orEmpty(), ParserUtils.parseDateWithTime(edition.string("startDate")),
                    ParserUtils.parseDateWithTime(edition.string("endDate"))
                )
            })
            "frontPage" -> MenuFrontPage(title)
            "customPage" -> MenuCustomPage(title)
            "highlightedFormats" -> MenuHighlightedFormats(key, start, end)
            "locationList" -> MenuLocationList(key, start, end)
            else -> null
        }
    }

    /**
     * Returns null for an absent field or an explicit JSON null; otherwise its asString, so a
     * numeric primitive such as 12 comes back as "12".
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
