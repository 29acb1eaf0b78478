/*
 * Wraps one content of a portal block with its display type, its place in the block and a tracking
 * label computed once at construction.
 */
package com.e_i.presse.repository.portal.items

import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel

/** A content of a block, shown in the style of its type. */
class ContentItem(
    val skinKey: String?,
    type: ContentItemType,
    val content: ContentLight,
    val contentIndexInBlock: Int = 0,
    val blockModel: BlockModel? = null,
    blockTitle: String? = null,
    blockIndex: Int = 0
) : PortalItemBase() {
    val itemType: ContentItemType = type
    /**
     * For blockIndex 0 and no title this is 1_.
     */
    val trackingDetails: String = trackingDetailOf(blockIndex, blockTitle)

    enum class ContentItemType { PINNED, REGULAR, HEADER, HIGHLIGHTED, TIMELINE_FADED, EVENT_HEADER, EVENT_HEADER_ALT, TIMELINE, RECORD }

    /** The format a content is badged with. */
    enum class ContentFormat(private val label: String) {
        /**
         * The labels are private and only read through getLabel.
         */
        GALLERY("Diaporama"), VIDEO("Vidéo"), DESINFOX("Désinfox"), INFOGRAPHY("Infographie"), LONG_FORMAT("Grand format"), PODCAST("Podcast");

        companion object {
            /**
             * Gives the format's badge text, or null for a null format.
             */
            @JvmStatic
            fun getLabel(format: ContentFormat?): String? = format?.label
        }
    }
}
