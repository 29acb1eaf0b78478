package com.e_i.presse.businessmodel.purchase

import java.io.Serializable
import java.util.Date

/** The in-app offer page: its texts, picture, theme, end of offer and the offered products. */
class InAppPageInformation(
    val title: String?,
    val subtitle: String?,
    val description: List<String?>?,
    val promoteText: String?,
    val image: String?,
    val end: Date?,
    val theme: ProductTheme,
    val products: List<Product>?
) : Serializable
