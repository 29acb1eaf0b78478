package com.e_i.presse.view.menu.viewitem

/**
 * The content formats of the "Nos formats" screen, each listing its keyword's contents.
 */
enum class FormatType {
    VIDEO, GALLERY, PODCAST, DESINFOX, LONG_FORMAT
}
