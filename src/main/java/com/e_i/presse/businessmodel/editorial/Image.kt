/*
 * Describes an editorial image by URL, with optional plain and HTML captions; equality and hashing
 * use only the URL.
 */
package com.e_i.presse.businessmodel.editorial

import java.io.Serializable

class Image: Serializable {
    val url: String
    val caption: String?
    val htmlCaption: String?

    constructor(url: String, caption: String?, htmlCaption: String?) {
        this.url = url
        this.caption = caption
        this.htmlCaption = htmlCaption
    }

    /**
     * Images with the same url are equal even if their captions differ. A non-Image argument falls
     * back to reference equality, which gives false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Image) {
            url == other.url
        } else super.equals(other)
    }

    /**
     * Hashing only url keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "Image{" +
                "url='" + url + '\'' +
                ", caption='" + caption + '\'' +
                ", htmlCaption='" + htmlCaption + '\'' +
                '}'
    }

    companion object {
        const val serialVersionUID: Long = -3792143433337896326
    }
}
