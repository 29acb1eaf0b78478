package com.e_i.presse.view.menu.viewitem

/** A menu row's look: the default one, or the alternative one of its block (no separators). */
enum class MenuDisplayType { DEFAULT, ALT }
