package com.e_i.presse.businessmodel.editorial.layout

/**
 * The election results page, laid out as the themed screen it wraps.
 */
class ElectionPortalLayout(val themedScreenLayout: ThemedScreenLayout) : ScreenLayout(themedScreenLayout.blocks)
