/*
 * Models a gallery item as a ContentBase that adds no state of its own. The class forwards its
 * thirty constructor arguments to the base constructor and pins a serialization version. The first
 * twenty-seven arguments are passed by position in the order declared here, so this list must stay
 * in step with ContentBase's order.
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
 * Naming the last three arguments lets this call leave out the header video argument that
 * RichContent passes by position after previewImage. Because the other arguments match by
 * position, swapping two parameters of the same type, such as the Int counters or the Boolean
 * flags, still compiles but stores the values in the wrong fields.
 */
class Gallery(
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
        dfpTargeting: DfpTargeting,
        remainingContentToRead: Int,
        isRestricted: Boolean
) : ContentBase(
        key,
        title,
        headline,
        skinKey,
        relativeUrl,
        url,
        author,
        encodedGsocKey,
        numberOfViews,
        numberOfComments,
        numberOfSigns,
        areCommentsAllowed,
        shouldAdsBeDisplayed,
        isPartnerAdsCompliant,
        hasUserAccessToContent,
        creationDate,
        modificationDate,
        mainKeyword,
        dimensions,
        pianoAnalyticProperties,
        keywords,
        comments,
        relatedContents,
        standFirst,
        images,
        previewText,
        previewImage,
        dfpTargeting = dfpTargeting,
        remainingContentToRead = remainingContentToRead,
        isRestricted = isRestricted
) {

    // Kotlin compiles this to a static final field on Gallery, which is where Java serialization
    // looks. If galleries are serialized, changing the value makes instances stored earlier fail
    // to load.
    companion object {
        const val serialVersionUID: Long = 7952476549088609123L
    }
}
