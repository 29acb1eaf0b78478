package com.e_i.presse.webservice.user.logout

import com.e_i.presse.webservice.MessageWebserviceBase

/** Ends the session; the server empties its cookie. */
class LogoutWebservice(listener: LogoutWebServiceListener) : MessageWebserviceBase("user/logout", listener = listener)
