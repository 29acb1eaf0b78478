/*
 * A serializable set of nullable HTML template strings, one per page part. isEmpty judges the
 * whole set by its global template alone.
 */
package com.e_i.presse.businessmodel.editorial.html

import java.io.Serializable

/** The HTML templates the detail pages are built from; empty while there is no global template. */
class TemplateList(
    val globalTemplate: String?,
    val headLineTemplate: String?,
    val standFirstTemplate: String?,
    val imageTemplate: String?,
    val imgTemplate: String?,
    val keywordsTemplate: String?,
    val keywordTemplate: String?,
    val metasTemplate: String?,
    val readingMetaTemplate: String?,
    val commentListTemplate: String?,
    val commentTemplate: String?,
    val noCommentTemplate: String?,
    val paywallTemplate: String?,
    val essentialPaywallTemplate: String?,
    val pooolTemplate: String?,
    val didomiTemplate: String?,
    val adPartnerTemplate: String?,
    val portalMenuListTemplate: String?,
    val portalMenuTemplate: String?
) : Serializable {

    /**
     * A null or empty globalTemplate gives true even when headLineTemplate and the other templates
     * hold text.
     */
    fun isEmpty(): Boolean = globalTemplate.isNullOrEmpty()
}
