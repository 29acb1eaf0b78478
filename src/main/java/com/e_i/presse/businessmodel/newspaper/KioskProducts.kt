package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/** The kiosk catalog: issues by shelf in display order, the issue to highlight and the user's favourite edition. */
class KioskProducts(
    val universeMap: LinkedHashMap<Universe, List<DatedEdition>>,
    val highlightEdition: DatedEdition?,
    val favoriteEditionCode: String?
) : Serializable
