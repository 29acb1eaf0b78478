/*
 * Describes a lightweight, serializable summary of a content item. ContentBase uses it for related
 * contents, and it can nest through Folder, whose items are again ContentLight. The primary
 * constructor takes every field, while the secondary one also leaves the reading info null. As in
 * ContentBase, equality and hashing use the key alone. A ContentLight never equals a ContentBase
 * with the same key, because each equals only compares keys with its own type.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.navigation.Link
import java.io.Serializable
import java.util.Date

class ContentLight(val key: String,
                    val url: String,
                    val title: String,
                    val headline: String?,
                    val skinKey : String? ,
                    val text: String?,
                    val image: Image?,
                    val images: OptionalImages?,
                    val date: Date,
                    val publicationDate: Date?,
                    val views: Int,
                    val isRestrictedContent: Boolean,
                    val type: ContentType,
                    val mainKeyword: Keyword,
                    val highlightedKeyword: Keyword?,
                    val keywords: List<Keyword?>?,
                    val folder: Folder?,
                   val readingInfo: ReadingInfo? ,
                    val displayStyle: DisplayStyle,
                   val isOngoingLive: Boolean) : Serializable
    {

    /**
     * Minimal use constructor ; it sets highlighted keyword to null and display style to default.
     */
    constructor(key: String, url: String, title: String, headline: String?, skinKey: String?, text: String?,
                 image: Image?, images: OptionalImages?, date: Date, publicationDate: Date?, views: Int, isRestrictedContent: Boolean,
                 type: ContentType, mainKeyword: Keyword, keywords: List<Keyword?>?, folder: Folder?,isOngoingLive: Boolean) :
            this (key, url, title, headline, skinKey, text, image, images, date, publicationDate, views,
        isRestrictedContent, type, mainKeyword, null, keywords, folder, null,
        DisplayStyle.DEFAULT,isOngoingLive)

    /**
     * Equality if key is the same.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ContentLight) {
            key == other.key
        } else  super.equals(other)
    }

    // Matches equals: objects with the same key hash alike, so entries that share a key collapse
    // into one in hash-based sets.
    override fun hashCode(): Int = key.hashCode()

    enum class DisplayStyle {
        DEFAULT, ALTERNATE
    }

    // Items may be null, and since each item is a ContentLight that can carry its own Folder,
    // folders can nest to any depth.
    class Folder(val items: List<ContentLight?>,
                 val readMoreUrl: String?) : Serializable {
        companion object {
            private const val serialVersionUID = 6439530712341503691L
        }
    }

    // numberOfImages is stored as given and is not derived from images.size here.
    class OptionalImages(val images: List<Image?>,
                          val numberOfImages: Int) : Serializable {
        companion object {
            private const val serialVersionUID = 3255956652651896136L
        }
    }

    class ReadingInfo(val info: String, val link: Link?) : Serializable {
        companion object {
            private const val serialVersionUID = -8043435869162214686L
        }
    }

    companion object {
        const val serialVersionUID = 3952080084711697691L
    }

}
