package com.e_i.presse.businessmodel.portal

import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties

/** What a loaded portal tells its screen: title, address, edition, skin and display options. */
class PortalSpecification {
    var title: String? = null
    var url: String? = null
    var editionCode: String? = null
    var skinKey: String? = null
    var isSimpleList: Boolean = false
    var isBookmarkable: Boolean = false
    var mustDisplayKioskPromo: Boolean = false
    var pianoAnalyticProperties: PianoAnalyticProperties? = null
}
