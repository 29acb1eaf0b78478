package com.e_i.presse.businessmodel.entity

import java.io.Serializable

/** A person, place or organisation with a page listing the contents about it; hasData when it has a card too. */
class Entity(val label: String, val url: String, val hasData: Boolean) : Serializable
