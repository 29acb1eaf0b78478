/*
 * Submits a survey vote: the survey id and option position are added as parameters to an XML web
 * service call, and a new SendSurveyVoteParser reads the reply.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.webservice.XmlWebserviceBase
import com.ei.webservice.WebServiceListener

class SendSurveyVoteWebservice(surveyId: String, optionPosition : String, listener: Listener) : XmlWebserviceBase<SendSurveyVoteParser?>("Code_WS=WS_Voter", listener) {
    interface Listener : WebServiceListener {
        fun sendSurveyParsed()
    }
    init {
        addParameter("pSondageId", surveyId)
        addParameter("pOptionPosition", optionPosition)
    }

    override fun getParser(): SendSurveyVoteParser = SendSurveyVoteParser()

    /**
     * Ignores the parsed content and only signals completion, and only when the listener
     * implements Listener.
     */
    override fun handleParserSuccess(parser: SendSurveyVoteParser?) {
        (wsListener as? Listener)?.sendSurveyParsed()
    }

}
