/*
 * Models a live sports match as a Live plus a localTeam, a visitorTeam and a SportType, all
 * required. Its constructor hands the content and live arguments to Live, which passes the common
 * ones on to ContentBase, and then stores the three match fields. So one call builds the whole
 * chain. Unlike Live, this class is final.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import com.e_i.presse.businessmodel.editorial.content.live.Team
import java.util.Date

/**
 * Match live content.
 */
class MatchLive : Live {
    /**
     * Both teams have the same type and sit next to each other in the constructor. A caller that
     * swaps the two arguments still compiles, and nothing here checks that the teams differ.
     */
    val localTeam: Team
    val visitorTeam: Team
    val sportType: SportType

    /**
     * Supported Sport type.
     */
    enum class SportType {
        /**
         * Six sports are listed. Adding a value makes every exhaustive when over SportType fail to
         * compile until the new case is handled. valueOf throws IllegalArgumentException for any
         * name not listed.
         */
        SOCCER, HOCKEY, HANDBALL, BASKETBALL, VOLLEYBALL, RUGBY;
    }

    /**
     * The three match arguments sit between instants and dfpTargeting in this signature but are
     * not passed up. So the super call continues with dfpTargeting by position right after
     * instants, which matches Live's own parameter order.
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
            localTeam: Team,
            visitorTeam: Team,
            sportType: SportType,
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
            state,
            location,
            startDate,
            endDate,
            instants,
            dfpTargeting,
            remainingContentToRead = remainingContentToRead,
            isRestricted = isRestricted
    ) {
        // These run only after the Live and ContentBase constructors have finished. This is the
        // only constructor, so each val is set exactly once.
        this.localTeam = localTeam
        this.visitorTeam = visitorTeam
        this.sportType = sportType
    }

    /**
     * A static field for MatchLive's own serialized form, separate from the one Live declares.
     */
    companion object {

        const val serialVersionUID: Long = 6764905969912227479L
    }
}
