package com.e_i.presse.businessmodel.portal.ad

import com.e_i.presse.businessmodel.DfpTargeting

/** A Google Ad Manager slot with its targeting. */
class GamAdElement(val targeting: DfpTargeting) : AdElement()
