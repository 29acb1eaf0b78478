package com.e_i.presse.repository.content.`object`

/** The links shown at the top of a list. */
class ListLinkHeaderItem(val links: List<ListLinkItem>) : ItemBase()
