package com.e_i.presse.repository.content.`object`

import com.e_i.presse.helpers.dfpads.AdTargeting

/** A Google Ad Manager ad, with its targeting. */
class DfpAdItem(val targeting: AdTargeting) : ItemBase()
