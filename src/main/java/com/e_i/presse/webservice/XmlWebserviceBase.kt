package com.e_i.presse.webservice

import com.e_i.presse.ApplicationData
import com.e_i.presse.core.webservice.ResultWebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.WebServiceException
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler
import javax.xml.parsers.SAXParserFactory

/**
 * A call to the XML services, chosen by [parameters] ("Code_WS=..."). Every answer carries a Code (0
 * when the call succeeded) and a Message: another code fails the call with that message, otherwise
 * the subclass's parser is handed to [handleParserSuccess] and the message is the result.
 */
abstract class XmlWebserviceBase<P : XmlWebserviceBase.Parser?>(parameters: String, listener: WebServiceListener?) :
    ResultWebService<String>(parameters, listener, false) {

    /** Reads the Code and Message of an answer; subclasses read the rest. */
    open class Parser : DefaultHandler() {
        var code: String? = null
            private set
        var message: String? = null
            private set
        private val text = StringBuilder()

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            text.setLength(0)
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            text.append(ch, start, length)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            when (qName) {
                "Code" -> code = text.toString().trim()
                "Message" -> message = text.toString().trim()
            }
        }
    }

    abstract fun getParser(): P

    abstract fun handleParserSuccess(parser: P)

    override fun getBaseUrl(): String = ApplicationData.getJsonWebserviceBaseUrl().replace("/json/", "/xml/") + "ws?"

    override fun parseResponse(inputSource: InputSource?): Boolean {
        val parser = getParser() ?: return false
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputSource, parser)
        } catch (e: SAXException) {
            return false
        }
        if (parser.code != "0") {
            throw WebServiceException(parser.message ?: "XML service error", parser.code?.toIntOrNull() ?: 0)
        }
        handleParserSuccess(parser)
        setResult(parser.message ?: "")
        return true
    }
}
