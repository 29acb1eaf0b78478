/*
 * Models live coverage built from HTML and rich components. It extends ContentBase directly rather
 * than Live, so it has no LiveState or dates. It holds an InstantList, a liveInformations string
 * and summary components. The InstantList wraps its own HTML plus ordered Instant entries, each
 * with a key, HTML and components, and getInstantByKey looks an entry up by its key.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import java.io.Serializable
import java.util.Date

class RichLive : ContentBase {
    /**
     * Non-null, unlike Live's nullable instants. A live with no entries is an InstantList whose
     * instants list is empty.
     */
    val instantList: InstantList
    val liveInformations: String
    /**
     * Also non-null, unlike RichContent's nullable components list.
     */
    val summaryComponents: List<BaseComponent>

    /**
     * This is a nested class without inner, so an Instant holds no reference to a RichLive and can
     * be serialized alone. Java serialization also needs the list passed in, and each
     * BaseComponent in it, to be serializable, otherwise writing fails with
     * NotSerializableException.
     */
    class Instant(key: String, html: String, components: List<BaseComponent>) : Serializable {

        val key: String
        val html: String
        val components: List<BaseComponent>

        init {
            this.key = key
            this.html = html
            this.components = components
        }
    }

    /**
     * The html here belongs to the whole list and is separate from each Instant's html. The same
     * serialization rule applies, through every Instant in the list.
     */
    class InstantList(html: String, instants: List<Instant>) : Serializable {

        val html: String
        val instants: List<Instant>

        init {
            this.html = html
            this.instants = instants
        }

        /**
         * Scans the list in order, comparing keys with ==, which compares String contents. It
         * returns the first match, so with keys "a", "b", "a" a lookup for "a" gives the first
         * entry. The cost grows with the length of the list.
         */
        fun getInstantByKey(key: String): Instant? {
            for (i in instants) {
                if (i.key == key) {
                    return i
                }
            }
            // Reached when the list is empty or no key matches, so callers must handle null.
            return null
        }
    }

    /**
     * Unlike the other content classes, the three RichLive arguments come at the very end, after
     * isRestricted. The common arguments are forwarded as in Gallery, without a header video.
     */
    constructor(key: String,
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
                isRestricted: Boolean,
                instantList: InstantList,
                liveInformations: String,
                summaryComponents: List<BaseComponent>) : super(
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
        // These run after the super call. This is the only constructor, so each val is set exactly
        // once, with the references stored as passed.
        this.instantList = instantList
        this.liveInformations = liveInformations
        this.summaryComponents = summaryComponents
    }
}
