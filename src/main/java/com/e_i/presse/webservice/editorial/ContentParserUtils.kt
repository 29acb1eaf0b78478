/*
 * Turns the type string of an editorial answer into a ContentType by exact, case-sensitive match.
 */
package com.e_i.presse.webservice.editorial

import com.e_i.presse.businessmodel.editorial.content.ContentType

/**
 * Maps the content types of the editorial webservices to ContentType.
 */
object ContentParserUtils {
    @JvmStatic
    fun getContentType(value: String?): ContentType {
        // Null, an unlisted name or a different case such as "Article" all give UNKNOWN rather
        // than failing the parse.
        return when (value) {
            "article" -> ContentType.ARTICLE
            "audio" -> ContentType.AUDIO
            "gallery" -> ContentType.GALLERY
            "live" -> ContentType.LIVE
            "richContent" -> ContentType.RICH_CONTENT
            "richLive" -> ContentType.RICH_LIVE
            "survey" -> ContentType.SURVEY
            "video" -> ContentType.VIDEO
            "external" -> ContentType.EXTERNAL
            else -> ContentType.UNKNOWN
        }
    }
}
