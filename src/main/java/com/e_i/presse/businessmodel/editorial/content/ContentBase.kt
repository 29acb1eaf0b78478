/*
 * Holds the fields every content type shares; Article and Audio extend it and pass their arguments
 * through by position. Ten constructor parameters are stored in fields assigned by the init block.
 * Nine of these are private and read through explicit getter functions, while images is a public
 * property. Two instances count as the same content whenever their keys match, whatever their
 * subclass or other fields. Because the class is Serializable, every non-null stored value must be
 * serializable at runtime.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeVideoComponent
import java.io.Serializable
import java.util.Date

/**
 * Base content.
 *
 */
abstract class ContentBase (val key: String,
                            val title: String,
                            val headline: String?,
                            val skinKey : String?,
                            val relativeUrl : String,
                            val url: String,
                            val author: String?,
                            val encodedGsocKey: String?,
                            val numberOfViews: Int,
                            val numberOfComments: Int,
                            val numberOfSigns: Int,
                            val areCommentsAllowed: Boolean,
                            val shouldAdsBeDisplayed: Boolean,
                            val isPartnerAdsCompliant: Boolean,
                            val hasUserAccessToContent: Boolean,
                            val creationDate: Date,
                            val modificationDate: Date?,
                            mainKeyword: Keyword,
                            dimensions: AnalyticsDimensions?,
                            pianoAnalyticProperties: PianoAnalyticProperties?,
                            keywords: List<Keyword?>?,
                            comments: List<Comment?>?,
                            relatedContents: List<ContentLight?>?,
                            standFirst: String?,
                            images: List<Image?>?,
                            previewText: String?,
                            previewImage: Image?,
                            val headerVideoComponent: NativeVideoComponent? = null,
                            val dfpTargeting: DfpTargeting?,
                            val remainingContentToRead : Int ,
                            val isRestricted : Boolean) : Serializable {

    // These fields have no initializer, so Kotlin requires the init block below to assign each
    // one; adding a field here means adding its assignment there.
    private val mainKeyword
            : Keyword
    private val dimensions: AnalyticsDimensions?
    private val pianoAnalyticProperties: PianoAnalyticProperties?
    private val keywords: List<Keyword?>?
    private val comments: List<Comment?>?
    private val relatedContents: List<ContentLight?>?
    private val standFirst: String?
    val images: List<Image?>?
    private val previewText: String?
    private val previewImage: Image?


    /**
     * We consider if two contents have the same key, they are the same.
     */
    override fun equals(other: Any?): Boolean {
        // Only the key is compared, so an Article and an Audio sharing a key are equal. For
        // anything that is not a ContentBase, the reference check from Any applies, and it returns
        // false because the other object cannot be this one.
        return if (other is ContentBase) {
            key == other.key
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        // Hashes the key alone to stay consistent with equals; changing one without the other
        // would break lookups in hash sets and maps.
        return key.hashCode()
    }
    /**
     * @return last creation or modification date
     */
    val lastDate: Date
        get() = if (modificationDate == null || creationDate.after(modificationDate)) {
            // Example: created at 10:00 and modified at 09:00 returns the creation date, because
            // creationDate.after is true. With no modification date the creation date is used, and
            // with equal instants the modification date is returned.
            creationDate
        } else modificationDate

    fun getMainKeyword(): Keyword {
        return mainKeyword
    }

    fun getDimensions(): AnalyticsDimensions? {
        return dimensions
    }

    fun getPianoAnalyticProperties(): PianoAnalyticProperties? {
        return pianoAnalyticProperties
    }

    fun getKeywords(): List<Keyword?>? {
        return keywords
    }

    fun getComments(): List<Comment?>? {
        return comments
    }

    fun getRelatedContents(): List<ContentLight?>? {
        return relatedContents
    }

    fun getStandFirst(): String? {
        return standFirst
    }

    fun getPreviewText(): String? {
        return previewText
    }

    fun getPreviewImage(): Image? {
        return previewImage
    }

    companion object {
        const val serialVersionUID = 2019183888115196769L
    }

    // Copies the constructor parameters into the backing fields during construction, so the
    // getters above never see an unset field.
    init {
        this.mainKeyword = mainKeyword
        this.dimensions = dimensions
        this.pianoAnalyticProperties = pianoAnalyticProperties
        this.keywords = keywords
        this.comments = comments
        this.relatedContents = relatedContents
        this.standFirst = standFirst
        this.images = images
        this.previewText = previewText
        this.previewImage = previewImage
    }
}
