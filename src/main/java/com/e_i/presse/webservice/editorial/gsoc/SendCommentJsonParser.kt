/*
 * Maps the JSON answer to a posted comment onto SendCommentResponse, using a plain Gson with no
 * custom deserializers registered.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson

class SendCommentJsonParser : JsonParserBase<SendCommentResponse>() {
    override fun createGson(): Gson = Gson()

    override fun getWSResponseClass(): Class<SendCommentResponse> = SendCommentResponse::class.java
}
