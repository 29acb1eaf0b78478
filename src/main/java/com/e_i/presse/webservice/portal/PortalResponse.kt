package com.e_i.presse.webservice.portal

import com.e_i.presse.businessmodel.portal.Portal

/** Body of the portal webservice's answer. */
class PortalResponse(val portal: Portal?)
