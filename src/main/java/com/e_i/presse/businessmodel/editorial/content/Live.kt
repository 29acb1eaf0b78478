/*
 * Models live-event content as a ContentBase plus a state, an optional location, optional start
 * and end dates and an optional list of LiveInstant entries. The only constructor forwards the
 * common arguments to the base and then sets the live fields once. The class is open, and
 * MatchLive passes its own live arguments through this constructor.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import java.util.Date

/**
 * Live content.
 */
open class Live : ContentBase {
    /**
     * Non-null and fixed at construction, like every property here, so showing a change in live
     * progress needs a new instance.
     */
    val state: LiveState

    val location: String?

    val startDate: Date?

    val endDate: Date?

    val instants: List<LiveInstant>?

    /**
     * Several states for a [Live].
     */
    enum class LiveState {
        // Entries are declared in this order, so ordinal() and compareTo rank WAITING before
        // ONGOING before ENDED. Reordering them changes those results for any code that uses them.
        WAITING,
        ONGOING,
        ENDED;
    }

    /**
     * Nothing here checks that startDate comes before endDate, or that the dates agree with state.
     * For example, an ENDED live with a null endDate is accepted.
     */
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
            state: LiveState,
            location: String?,
            startDate: Date?,
            endDate: Date?,
            instants: List<LiveInstant>?,
            dfpTargeting: DfpTargeting,
            remainingContentToRead: Int,
            isRestricted: Boolean
    ) : super(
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
        // These assignments run after the super call returns. Each val has no initializer and this
        // is the only constructor, so each one must be assigned here exactly once. A null instants
        // and an empty list stay distinct, and the list reference is stored as passed.
        this.state = state
        this.location = location
        this.startDate = startDate
        this.endDate = endDate
        this.instants = instants
    }

    /**
     * MatchLive declares its own value, so the two classes carry separate serialization versions.
     */
    companion object {
        const val serialVersionUID: Long = -488696955919572951L
    }
}
