/*
 * Sends the encoded data, title and text as parameters with the postcomment? path given to its
 * base class, and parses the reply with a new SendCommentJsonParser.
 */
package com.e_i.presse.webservice.editorial.gsoc

class SendCommentWebservice(encodedData : String, title : String, text : String) : GsocPostWebserviceBase<String?, SendCommentResponse?, SendCommentJsonParser>("postcomment?") {
    init {
        addParameter("encdata", encodedData)
        addParameter("title", title)
        addParameter("text", text)
    }

    override fun getParser(): SendCommentJsonParser = SendCommentJsonParser()
}
