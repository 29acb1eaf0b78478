/*
 * Builds one of the portal Block subtypes from a JSON object during Gson parsing. It first reads
 * the fields every block may carry (skinId, title, type), then branches on the parsed block type
 * to read that type's own fields. Nested links, contents, ads and entities are handed back to the
 * Gson context through the ParserUtils helpers. Each branch checks its required fields and returns
 * null instead of a partial block, so callers must accept null results. Poll options and record
 * sets go through two private helpers that skip malformed array elements and return null when
 * nothing usable is left.
 */
package com.e_i.presse.webservice.portal.deserializer

import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.businessmodel.portal.ad.AdElement
import com.e_i.presse.businessmodel.portal.ad.GamAdElement
import com.e_i.presse.businessmodel.portal.block.AdBlock
import com.e_i.presse.businessmodel.portal.block.Block
import com.e_i.presse.businessmodel.portal.block.ContentListBlock
import com.e_i.presse.businessmodel.portal.block.CtaBlock
import com.e_i.presse.businessmodel.portal.block.EntityBlock
import com.e_i.presse.businessmodel.portal.block.HtmlBlock
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.businessmodel.portal.block.PollBlock.PollOption
import com.e_i.presse.businessmodel.portal.block.RecordsBlock
import com.e_i.presse.businessmodel.portal.block.RecordsBlock.RecordSet
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.e_i.presse.core.webservice.ParserUtils.deserializeList
import com.e_i.presse.core.webservice.ParserUtils.deserializeObject
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * Holds no state apart from the key constants in the companion object, so separate deserialize
 * calls do not affect each other.
 */
class BlockDeserializer : JsonDeserializer<Block> {

    /**
     * Returns null rather than throwing for a null reference, a JSON null or any non-object
     * element such as an array or a primitive. A present object can still yield null when its type
     * is absent or its branch rejects the fields.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Block? {
        if (json == null || json.isJsonNull || !json.isJsonObject) {
            return null
        }

        val jsonObject = json.asJsonObject

        // Every read below follows the same pattern: checkPresenceAndNotNullValue guards the key,
        // so an absent key and an explicit JSON null both become a Kotlin null. diffusionPoint is
        // passed to every branch except RECORDS.
        val diffusionPoint = if (checkPresenceAndNotNullValue(jsonObject, SKIN_ID_KEY)) {
            jsonObject[SKIN_ID_KEY].asString
        } else {
            null
        }

        // headline is optional for most blocks, but CTA rejects the block when it is null or
        // empty, and POLL passes it as the title while requiring a separate headline key.
        val headline = if (checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) {
            jsonObject[TITLE_KEY].asString
        } else {
            null
        }

        // With no type key, blockType stays null and the when below falls to its else branch,
        // which returns null.
        val blockType = if (checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) {
            val type = jsonObject[TYPE_KEY].asString
            Block.BlockType.parse(type)
        } else {
            null
        }

        // The CONTENT_LIST, CTA, HTML and POLL branches return on every path. AD, ENTITIES and
        // RECORDS return only inside a let on a non-null list; otherwise control leaves the when
        // and reaches the final return null.
        when (blockType) {
            Block.BlockType.CONTENT_LIST -> {
                val cmsUrl = if (checkPresenceAndNotNullValue(jsonObject, CMS_URL_KEY)) {
                    jsonObject[CMS_URL_KEY].asString
                } else {
                    null
                }

                val count = if (checkPresenceAndNotNullValue(jsonObject, COUNT_KEY)) {
                    jsonObject[COUNT_KEY].asInt
                } else {
                    null
                }

                val model = if (checkPresenceAndNotNullValue(jsonObject, MODEL_KEY)) {
                    // Code 2 is not listed, so it maps to SIMPLE_LIST through else, as does any
                    // other unlisted code. For example, 2 and 8 both give SIMPLE_LIST. model is
                    // therefore null only when the key is absent or null.
                    when (jsonObject[MODEL_KEY].asInt) {
                        0 -> BlockModel.SIMPLE_LIST
                        1 -> BlockModel.HEADLINE_LIST
                        3 -> BlockModel.GALLERY
                        4 -> BlockModel.MAGAZINE
                        5 -> BlockModel.PORTAL_HIGHLIGHTED
                        6 -> BlockModel.TIMELINE
                        7 -> BlockModel.SKINNED
                        else -> BlockModel.SIMPLE_LIST
                    }
                } else {
                    null
                }

                // items is built from the context's deserialization of ContentLight for each array
                // element.
                val items = if (checkPresenceAndNotNullValue(jsonObject, ITEMS_KEY)) {
                    deserializeList(context, jsonObject[ITEMS_KEY], ContentLight::class.java)
                } else {
                    null
                }

                val moreLink = if (checkPresenceAndNotNullValue(jsonObject, MORE_LINK_KEY)) {
                    deserializeObject(context, jsonObject[MORE_LINK_KEY], Link::class.java)
                } else {
                    null
                }

                // pictoLinks is read from the "pictolinks" key, not from "links", which CTA uses.
                val linksTitle = if (checkPresenceAndNotNullValue(jsonObject, PICTO_LINKS_KEY)) {
                    deserializeList(context, jsonObject[PICTO_LINKS_KEY], Link::class.java)
                } else {
                    null
                }

                // cmsUrl, count, model and a non-empty items list are required. moreLink and
                // pictoLinks may stay null. Passing this check also lets Kotlin smart-cast the
                // four required values to non-null for the constructor.
                if (cmsUrl.isNullOrEmpty() || count == null || model == null || items.isNullOrEmpty()) {
                    return null
                }

                return ContentListBlock(
                    headline = headline,
                    diffusionPoint = diffusionPoint,
                    cmsUrl = cmsUrl,
                    count = count,
                    model = model,
                    contents = items,
                    moreLink = moreLink,
                    pictoLinks = linksTitle
                )
            }

            Block.BlockType.CTA -> {
                // CTA has no block-specific optional fields. It builds only from headline,
                // description and the links list.
                val description = if (checkPresenceAndNotNullValue(jsonObject, DESCRIPTION_KEY)) {
                    jsonObject[DESCRIPTION_KEY].asString
                } else {
                    null
                }

                val links = if (checkPresenceAndNotNullValue(jsonObject, LINK_KEY)) {
                    deserializeList(context, jsonObject[LINK_KEY], Link::class.java)
                } else {
                    null
                }

                // Only a null links value rejects the block. An empty array still produces a
                // CtaBlock with no links, while an empty headline or description does not.
                if (headline.isNullOrEmpty() || description.isNullOrEmpty() || links == null) {
                    return null
                }

                return CtaBlock(headline, diffusionPoint, description, links)
            }

            Block.BlockType.HTML -> {
                val html = if (checkPresenceAndNotNullValue(jsonObject, HTML_KEY)) {
                    jsonObject[HTML_KEY].asString
                } else {
                    null
                }

                // cmsHeight is optional and reaches HtmlBlock as null when the height key is
                // absent.
                val cmsHeight = if (checkPresenceAndNotNullValue(jsonObject, HEIGHT_KEY)) {
                    jsonObject[HEIGHT_KEY].asInt
                } else {
                    null
                }

                // html is the only required field for this block type.
                if (html.isNullOrEmpty()) {
                    return null
                }

                return HtmlBlock(headline, diffusionPoint, html, cmsHeight)
            }

            Block.BlockType.AD -> {
                val ads = if (checkPresenceAndNotNullValue(jsonObject, ADS_KEY)) {
                    deserializeList(context, jsonObject[ADS_KEY], AdElement::class.java)
                } else {
                    null
                }

                val link = if (checkPresenceAndNotNullValue(jsonObject, MORE_LINK_KEY)) {
                    deserializeObject(context, jsonObject[MORE_LINK_KEY], Link::class.java)
                } else {
                    null
                }

                // Only GamAdElement entries are kept; other AdElement subtypes from the list are
                // dropped. The block is still built if the filter leaves an empty list. It is
                // rejected only when the ads key is absent or null.
                ads?.let {
                    return AdBlock(
                        headline,
                        diffusionPoint,
                        it.filterIsInstance<GamAdElement>(),
                        moreLink = link
                    )
                }
            }

            Block.BlockType.ENTITIES -> {
                val backgroundImageUrl = if (checkPresenceAndNotNullValue(jsonObject, BACKGROUND_IMAGE_URL_KEY)) {
                    jsonObject[BACKGROUND_IMAGE_URL_KEY].asString
                } else {
                    null
                }

                val entities = if (checkPresenceAndNotNullValue(jsonObject, ENTITITES_KEY)) {
                    deserializeList(context, jsonObject[ENTITITES_KEY], Entity::class.java)
                } else {
                    null
                }

                val moreLink = if (checkPresenceAndNotNullValue(jsonObject, MORE_LINK_KEY)) {
                    deserializeObject(context, jsonObject[MORE_LINK_KEY], Link::class.java)
                } else {
                    null
                }

                // An empty entities array still yields an EntityBlock. Only a missing or null
                // entities key makes the block null, through the return null after the when.
                entities?.let {
                    return EntityBlock(
                        headline = headline,
                        diffusionPoint = diffusionPoint,
                        entities = it,
                        moreLink = moreLink,
                        backgroundImageUrl = backgroundImageUrl
                    )
                }
            }

            Block.BlockType.POLL -> {
                // The poll identifier comes from the "key" field of the block object itself, the
                // same field name that each option uses inside deserializePollOptions.
                val key = if (checkPresenceAndNotNullValue(jsonObject, POLL_KEY)) {
                    jsonObject[POLL_KEY].asString
                } else {
                    null
                }

                val headlinePoll = if (checkPresenceAndNotNullValue(jsonObject, HEADLINE_KEY)) {
                    jsonObject[HEADLINE_KEY].asString
                } else {
                    null
                }

                val isOpen = if (checkPresenceAndNotNullValue(jsonObject, IS_OPEN_KEY)) {
                    jsonObject[IS_OPEN_KEY].asBoolean
                } else {
                    null
                }

                val isProtected = if (checkPresenceAndNotNullValue(jsonObject, IS_PROTECTED_KEY)) {
                    jsonObject[IS_PROTECTED_KEY].asBoolean
                } else {
                    null
                }

                val isCompact = if (checkPresenceAndNotNullValue(jsonObject, IS_COMPACT_KEY)) {
                    jsonObject[IS_COMPACT_KEY].asBoolean
                } else {
                    null
                }

                val canDisplayResult = if (checkPresenceAndNotNullValue(jsonObject, CAN_DISPLAY_RESULT_KEY)) {
                    jsonObject[CAN_DISPLAY_RESULT_KEY].asBoolean
                } else {
                    null
                }

                // The vote count shares the "count" key with the content list's count. Unlike the
                // other poll fields, it defaults to 0, so a missing count never rejects the poll.
                val votesCount = if (checkPresenceAndNotNullValue(jsonObject, COUNT_KEY)) {
                    jsonObject[COUNT_KEY].asInt
                } else {
                    0
                }

                val moreLink = if (checkPresenceAndNotNullValue(jsonObject, MORE_LINK_KEY)) {
                    deserializeObject(context, jsonObject[MORE_LINK_KEY], Link::class.java)
                } else {
                    null
                }

                // options is null both when the options key is absent and when the helper finds no
                // valid option. Either way, the check below rejects the poll.
                val options = if (checkPresenceAndNotNullValue(jsonObject, OPTIONS_KEY)) {
                    deserializePollOptions(jsonObject[OPTIONS_KEY])
                } else {
                    null
                }

                // Everything except title, skin, moreLink and the vote count is required, and key
                // and headline must also be non-empty.
                if (key.isNullOrEmpty() || headlinePoll.isNullOrEmpty() || isOpen == null
                    || isProtected == null || isCompact == null || canDisplayResult == null
                    || options == null) {
                    return null
                }

                return PollBlock(
                    key = key,
                    title = headline,
                    skinKey = diffusionPoint,
                    headline = headlinePoll,
                    isOpen = isOpen,
                    isProtected = isProtected,
                    isCompact = isCompact,
                    canDisplayResults = canDisplayResult,
                    numberOfVotes = votesCount,
                    link = moreLink,
                    options = options
                )
            }

            Block.BlockType.RECORDS -> {
                // RECORDS ignores skinId. subtitle is optional and passed through as read.
                val subtitle = if (checkPresenceAndNotNullValue(jsonObject, SUBTITLE_KEY)) {
                    jsonObject[SUBTITLE_KEY].asString
                } else {
                    null
                }

                // blocks is null when the key is absent, not an array, or contains no element with
                // items. In those cases no RecordsBlock is built and the method returns null after
                // the when.
                val blocks = if (checkPresenceAndNotNullValue(jsonObject, BLOCKS_KEY)) {
                    deserializeRecords(jsonObject[BLOCKS_KEY], context)
                } else {
                    null
                }

                blocks?.let {
                    return RecordsBlock(
                        headline = headline,
                        subtitle = subtitle,
                        blocks = it
                    )
                }
            }

            else -> return null
        }

        // Reached only by the AD, ENTITIES and RECORDS branches when their list value is null.
        return null
    }

    /**
     * Parses poll options one by one and keeps only complete ones. Elements that are not objects
     * are skipped silently. For example, the array
     * [{key:"a",label:"A",position:1,count:3,percent:60},
     * {key:"",label:"B",position:2,count:0,percent:0}, 5] yields one option, because the second
     * has an empty key and the third is not an object.
     */
    private fun deserializePollOptions(json: JsonElement): List<PollOption>? {
        if (json.isJsonNull || !json.isJsonArray) {
            return null
        }

        val jsonArray = json.asJsonArray
        val options = mutableListOf<PollOption>()

        for (element in jsonArray) {
            if (element.isJsonNull || !element.isJsonObject) {
                continue
            }

            val jsonObjectOption = element.asJsonObject

            val key = if (checkPresenceAndNotNullValue(jsonObjectOption, "key")) {
                jsonObjectOption["key"].asString
            } else {
                null
            }

            val label = if (checkPresenceAndNotNullValue(jsonObjectOption, "label")) {
                jsonObjectOption["label"].asString
            } else {
                null
            }

            val position = if (checkPresenceAndNotNullValue(jsonObjectOption, "position")) {
                jsonObjectOption["position"].asInt
            } else {
                null
            }

            val count = if (checkPresenceAndNotNullValue(jsonObjectOption, "count")) {
                jsonObjectOption["count"].asInt
            } else {
                null
            }

            val percent = if (checkPresenceAndNotNullValue(jsonObjectOption, "percent")) {
                jsonObjectOption["percent"].asInt
            } else {
                null
            }

            // All five fields must be present and key and label non-empty. There is no check that
            // positions are unique or that percents add up to 100. Options keep their array order,
            // not position order.
            if (!key.isNullOrEmpty() && !label.isNullOrEmpty() && position != null
                && count != null && percent != null) {
                options.add(PollOption(key = key, label = label, position = position, count = count, percent = percent))
            }
        }

        // An empty result is reported as null so the caller rejects a poll whose options were all
        // invalid, the same as one with no options key.
        return if (options.isEmpty()) null else options
    }

    /**
     * Builds RecordSet entries from an array of objects, reusing the title, items and moreLink key
     * names of a content block on each set object. Elements that are not objects are skipped.
     */
    private fun deserializeRecords(json: JsonElement, context: JsonDeserializationContext): List<RecordSet>? {
        if (json.isJsonNull || !json.isJsonArray) {
            return null
        }

        val jsonArray = json.asJsonArray
        val recordsSets = mutableListOf<RecordSet>()

        for (element in jsonArray) {
            if (element.isJsonNull || !element.isJsonObject) {
                continue
            }

            val jsonObjectSet = element.asJsonObject

            val title = if (checkPresenceAndNotNullValue(jsonObjectSet, TITLE_KEY)) {
                jsonObjectSet[TITLE_KEY].asString
            } else {
                null
            }

            val items = if (checkPresenceAndNotNullValue(jsonObjectSet, ITEMS_KEY)) {
                deserializeList(context, jsonObjectSet[ITEMS_KEY], ContentLight::class.java)
            } else {
                null
            }

            val moreLink = if (checkPresenceAndNotNullValue(jsonObjectSet, MORE_LINK_KEY)) {
                deserializeObject(context, jsonObjectSet[MORE_LINK_KEY], Link::class.java)
            } else {
                null
            }

            // A set is kept whenever items is non-null, even if the list is empty. Title and
            // moreLink may be null.
            if (items != null ) {
                recordsSets.add(RecordSet(title, items, moreLink))
            }
        }

        // As with poll options, no valid set at all becomes null, so RecordsBlock is never built
        // with an empty list.
        return if (recordsSets.isEmpty()) null else recordsSets
    }

    /**
     * JSON field names, compared case-sensitively against the payload keys. COUNT_KEY and
     * MORE_LINK_KEY are shared by several block types, and TITLE_KEY, ITEMS_KEY and MORE_LINK_KEY
     * are also read inside each record set.
     */
    companion object {
        private const val SKIN_ID_KEY = "skinId"
        private const val TITLE_KEY = "title"
        private const val TYPE_KEY = "type"
        private const val MORE_LINK_KEY = "moreLink"
        private const val COUNT_KEY = "count"
        private const val CMS_URL_KEY = "cmsUrl"
        private const val MODEL_KEY = "model"
        private const val ITEMS_KEY = "items"
        private const val PICTO_LINKS_KEY = "pictolinks"
        private const val DESCRIPTION_KEY = "description"
        private const val LINK_KEY = "links"
        private const val HTML_KEY = "html"
        private const val HEIGHT_KEY = "height"
        private const val ADS_KEY = "ads"
        private const val BACKGROUND_IMAGE_URL_KEY = "backgroundImageUrl"
        private const val ENTITITES_KEY = "entities"
        /**
         * Read from the poll block object. The option key inside deserializePollOptions uses the
         * literal "key" instead of this constant.
         */
        private const val POLL_KEY = "key"
        private const val HEADLINE_KEY = "headline"
        private const val IS_OPEN_KEY = "isOpen"
        private const val IS_PROTECTED_KEY = "isProtected"
        private const val IS_COMPACT_KEY = "isCompact"
        private const val CAN_DISPLAY_RESULT_KEY = "canDisplayResult"
        private const val OPTIONS_KEY = "options"
        private const val SUBTITLE_KEY = "subtitle"
        private const val BLOCKS_KEY = "blocks"
    }
}
