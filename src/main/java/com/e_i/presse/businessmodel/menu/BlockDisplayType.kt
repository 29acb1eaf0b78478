/*
 * Two ways of drawing a block: DEFAULT or the alternate ALT.
 */
package com.e_i.presse.businessmodel.menu

enum class BlockDisplayType { DEFAULT, ALT }
