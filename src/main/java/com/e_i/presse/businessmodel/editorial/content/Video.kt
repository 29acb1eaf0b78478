/*
 * Models a video content item. All common content data goes unchanged to ContentBase, and Video
 * keeps only an optional provider and source as its own read-only properties. As with the other
 * content types, the argument list mirrors ContentBase's parameters one for one.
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
 * provider and source are the only parameters kept on Video; either may be null. Every other
 * argument is passed positionally to ContentBase, so reordering parameters here silently swaps
 * values of the same type. The null after previewImage leaves that ContentBase slot empty for
 * videos.
 */
class Video(// ---------------- Properties ----------------
    key: String,
    title: String,
    headline: String?,
    skinKey: String?,
    relativeUrl: String,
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

    val provider: String?,
    val source: String?,

    dfpTargeting: DfpTargeting,
    remainingContentToRead: Int,
    isRestricted: Boolean
) : ContentBase(
    key, title, headline, skinKey, relativeUrl, url, author, encodedGsocKey,
    numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed, shouldAdsBeDisplayed, isPartnerAdsCompliant, hasUserAccessToContent,
    creationDate, modificationDate, mainKeyword, dimensions, pianoAnalyticProperties,
    keywords, comments, relatedContents, standFirst, images,
    previewText, previewImage, null,
    dfpTargeting, remainingContentToRead, isRestricted
    ) {
    companion object {
        /**
         * As a const in the companion object, this becomes a static field of Video, where Java
         * serialization reads the class version.
         */
        const val serialVersionUID = -7858450054441376160L
    }
}
