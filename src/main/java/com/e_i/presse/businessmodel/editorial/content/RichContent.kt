/*
 * Models article content whose body is a list of BaseComponent blocks. The constructor hands the
 * common content arguments, plus an optional header NativeVideoComponent, to ContentBase. It keeps
 * only the component list in this class, so the body and the header video live at different levels
 * of the hierarchy.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeVideoComponent
import java.util.Date

/**
 * The header video is not a property of this class. It goes to ContentBase as the argument right
 * after previewImage, the same position that Gallery, Live and RichLive skip by naming their later
 * arguments. Moving it in either signature would send a NativeVideoComponent to the wrong
 * parameter or fail to compile.
 */
class RichContent : ContentBase {

    /**
     * The components of the rich content.
     */
    val components: List<BaseComponent>?

    constructor(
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
            headerVideoComponent: NativeVideoComponent?,
            components: List<BaseComponent>?,
            dfpTargeting: DfpTargeting,
            remainingContentToRead: Int,
            isRestricted: Boolean) : super(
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
            headerVideoComponent,
            dfpTargeting = dfpTargeting,
            remainingContentToRead = remainingContentToRead,
            isRestricted = isRestricted
    ) {
        // The reference is stored as passed, with no copy and no check. A null list and an empty
        // list are different states, so readers must handle both, and the blocks keep the order
        // the caller gave.
        this.components = components
    }

    /**
     * This value versions RichContent's serialized form on its own. Changing it breaks loading of
     * instances that were written before the change.
     */
    companion object {
        const val serialVersionUID: Long = -6793112099738638705L
    }
}
