package com.e_i.presse.businessmodel.portal

import java.io.Serializable

/**
 * An entity card of a portal block (a person, a club, a place...), opening its page.
 */
class Entity(val title: String, val subTitle: String?, val imageUrl: String?, val initials: String?, val cmsUrl: String) : Serializable
