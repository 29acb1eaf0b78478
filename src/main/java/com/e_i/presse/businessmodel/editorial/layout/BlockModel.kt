/*
 * Block layout kinds, each tied to a fixed integer code 0–6.
 */
package com.e_i.presse.businessmodel.editorial.layout

enum class BlockModel(val value: Int) {
    SIMPLE_LIST(0),
    GALLERY(1),
    MAGAZINE(2),
    TIMELINE(3),
    PORTAL_HIGHLIGHTED(4),
    SKINNED(5),
    HEADLINE_LIST(6)
}
