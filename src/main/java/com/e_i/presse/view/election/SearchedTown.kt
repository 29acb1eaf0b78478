package com.e_i.presse.view.election

import com.e_i.presse.businessmodel.ElectionTown

/**
 * A town found by the search: the typed part (shown highlighted), the rest of its description, and whether every
 * sub-town is already followed.
 */
class SearchedTown(val typedPart: String, val remainingPart: String, val town: ElectionTown, val isAlreadySubscribed: Boolean)
