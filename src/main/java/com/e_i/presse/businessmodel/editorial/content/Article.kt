/*
 * Models a text article as a ContentBase whose only extra state is its body string. Every other
 * constructor argument goes to ContentBase unchanged, in the same positional order. The header
 * video slot is always filled with null, so an article never carries a header video component.
 * Equality, hashing and lastDate all come from ContentBase, so they depend only on the key and the
 * two dates.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import java.util.Date

/**
 * Dimensions, piano analytic properties and DFP targeting must be non-null here, although
 * ContentBase accepts null for them, so an Article always has them set. The super call is
 * positional and several neighbouring parameters share a type, such as the three Int counters for
 * views, comments and signs. Swapping two of them would still compile, so the order must match
 * ContentBase exactly.
 */
class Article (
                    key: String,
                    title: String,
                    headline: String?,
                    skinKey : String?,
                    relativeUrl : String,
                    url: String,
                    author: String?,
                    encodedGsocKey: String?,
                    numberOfViews: Int,
                    numberOfComments: Int,
                    numberOfSigns: Int,
                    areCommentsAllowed: Boolean,
                    shouldAdsBeDisplayed: Boolean,
                    isPartnerAdsCompliant: Boolean,
                    hasUserAccessToContent: Boolean,
                    creationDate: Date,
                    modificationDate: Date?,
                    mainKeyword: Keyword,
                    dimensions: AnalyticsDimensions,
                    pianoAnalyticProperties: PianoAnalyticProperties,
                    keywords: List<Keyword>?,
                    comments: List<Comment>?,
                    relatedContents: List<ContentLight>?,
                    standFirst: String?,
                    images: List<Image>?,
                    previewText: String?,
                    previewImage: Image?,
                    val body: String,
                    dfpTargeting: DfpTargeting,
                    remainingContentToRead : Int ,
                    isRestricted : Boolean)

    :

    ContentBase(
    key, title,  headline,skinKey, relativeUrl, url, author, encodedGsocKey, numberOfViews, numberOfComments, numberOfSigns,
    areCommentsAllowed, shouldAdsBeDisplayed, isPartnerAdsCompliant, hasUserAccessToContent, creationDate, modificationDate,
    mainKeyword, dimensions, pianoAnalyticProperties, keywords, comments, relatedContents, standFirst, images, previewText, previewImage, null,
    dfpTargeting,
    remainingContentToRead,
    isRestricted
) {
    companion object {
        /**
         * Fixed version id for Java serialization of Article; a const in the companion becomes a
         * static field on Article, where serialization looks for it.
         */
        const val serialVersionUID = -9160098402131649640L
    }
}
