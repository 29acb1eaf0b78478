/*
 * The kinds of content the app tells apart, UNKNOWN included.
 */
package com.e_i.presse.businessmodel.editorial.content

enum class ContentType {
    UNKNOWN, EXTERNAL, ARTICLE, AUDIO, GALLERY, LIVE, RICH_CONTENT, RICH_LIVE, SURVEY, VIDEO
}
