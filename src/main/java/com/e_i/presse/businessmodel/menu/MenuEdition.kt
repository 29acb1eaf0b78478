/*
 * Edition entry shown inside an editions folder. It is not a MenuBase but reuses its tag
 * information type, and it can convert itself into a MenuListContent.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuEdition(
    // --------------------- Properties ---------------------
    val title: String,
    val subTitle: String?,
    val keyword: String,

    val image: String?,
    val code: String,

    val key: String,
    val startDate: Date?,
    val endDate: Date?
) {
    // --------------------- Properties ---------------------
    val tagInformation = MenuBase.MenuTagInformation(title)

    // --------------------- Init ---------------------
    init {
        // The keyword doubles as the tag url, so an edition keyword of "sport" gives a url of
        // "sport".
        tagInformation.url = keyword
    }

    // ------------------- Public interface -------------------
    fun convertToMenuListContent(): MenuListContent {
        // Carries only title and keyword over. The key becomes empty and both dates become null,
        // so the edition's own key and date range are dropped.
        return MenuListContent(
            key = "",
            title = this.title,
            startDate = null,
            endDate = null,
            keyword = this.keyword
        )
    }

}
