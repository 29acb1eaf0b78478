package com.e_i.presse.businessmodel.portal.ad

/** A slot of the native ad partner. */
class AdPartnerAdElement : AdElement()
