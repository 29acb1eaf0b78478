package com.e_i.presse.view.menu.viewitem

/** A menu row's level: a main entry or an entry of a secondary block. */
enum class MenuDisplayLevel { FIRST, SECOND }
