/*
 * Models an audio item as a ContentBase that adds a single source URL string, where Article adds a
 * body instead. All shared fields go straight through to ContentBase by position. The header video
 * component is passed as null, so audio items never have one. Identity in sets and maps comes from
 * ContentBase and follows the key alone, so an Audio and an Article with the same key compare
 * equal.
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
 * Audio
 */
class Audio(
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
                 val sourceUrl: String,
                 dfpTargeting: DfpTargeting,
                 remainingContentToRead : Int,
                 isRestricted : Boolean
)
    :
    ContentBase(
    key, title,  headline,skinKey, relativeUrl, url,  author, encodedGsocKey, numberOfViews, numberOfComments, numberOfSigns,
    areCommentsAllowed, shouldAdsBeDisplayed, isPartnerAdsCompliant, hasUserAccessToContent, creationDate, modificationDate,
    mainKeyword, dimensions, pianoAnalyticProperties, keywords, comments, relatedContents, standFirst, images,previewText, previewImage, null,
    dfpTargeting,
    remainingContentToRead ,
    isRestricted


) {
    // Audio requires dimensions, piano analytic properties and DFP targeting to be non-null before
    // forwarding them, while keywords, comments, related contents and images may still be null.
    // The serialVersionUID below keeps serialized Audio objects readable while the class shape is
    // unchanged; it is independent of the ids in ContentBase and Article.
    companion object {
        const val serialVersionUID: Long = -2271297834479192565L
    }
}
