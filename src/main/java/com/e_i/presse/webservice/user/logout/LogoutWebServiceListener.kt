package com.e_i.presse.webservice.user.logout

import com.ei.webservice.WebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.WebServiceException

/** Told when the logout has ended; its start and its failure are ignored. */
abstract class LogoutWebServiceListener : WebServiceListener {
    override fun onServiceStarted(webservice: WebService) {}

    override fun onError(error: WebServiceException, webservice: WebService) {}
}
