package com.e_i.presse.view.contentlist.entity

/**
 * The page of an entity that has a card of its own.
 */
class ContentListByEntityWithDataFragment : ContentListByEntityFragment()
