package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.webservice.JsonWebserviceBase

/** The subscription offers of the in-app purchase page. */
class InAppPageInformationWebservice : JsonWebserviceBase<InAppPageInformation>("inapp/page", InAppPageInformation::class.java)
