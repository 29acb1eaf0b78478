package com.e_i.presse.businessmodel.editorial.content

/** The grammatical gender of a person entity. */
enum class Gender { FEMALE }
