package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.webservice.XmlWebserviceBase

/** The answer to a vote: its code and message are all the app reads. */
class SendSurveyVoteParser : XmlWebserviceBase.Parser()
