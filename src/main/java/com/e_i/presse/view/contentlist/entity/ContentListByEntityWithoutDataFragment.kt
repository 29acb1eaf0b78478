package com.e_i.presse.view.contentlist.entity

/**
 * The page of an entity that has no card: only the contents about it.
 */
class ContentListByEntityWithoutDataFragment : ContentListByEntityFragment()
