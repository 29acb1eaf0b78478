package com.e_i.presse.webservice.editorial.gsoc

/** The answer to a posted comment: whether it is published, and the message to show. */
class SendCommentResponse(val success: Boolean, val message: String?)
