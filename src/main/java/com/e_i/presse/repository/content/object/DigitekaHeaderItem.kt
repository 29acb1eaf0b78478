package com.e_i.presse.repository.content.`object`

/** The title above the Digiteka video player. */
class DigitekaHeaderItem : ItemBase()
