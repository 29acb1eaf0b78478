package com.e_i.presse.businessmodel.menu

import java.io.Serializable

/** A menu entry opening a web page of the site (customer area, election results). */
class WebMenu(val title: String, val url: String, val picto: String?, val subMenus: List<WebMenu>?) : Serializable
