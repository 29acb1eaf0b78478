package com.e_i.presse.repository.content.`object`

/** The Libra Memoria (obituaries) module of an edition. */
class LibraMemoriaItem(val editionRelativeBaseUrl: String) : ItemBase()
