package com.e_i.presse.businessmodel.user.profile

/** A page of the customer area on the authenticated website. */
class CustomerAreaMenu(val label: String, val url: String) : MenuBase(Type.CUSTOMER_AREA)
