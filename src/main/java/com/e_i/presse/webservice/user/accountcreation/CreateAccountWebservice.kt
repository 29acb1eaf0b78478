/*
 * Posts the fields of a new account and its consents, and reads the answer as a CreateAccountDto.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

/** Creates an account and opens its session. */
class CreateAccountWebservice(
    title: Int, lastName: String, firstName: String, email: String, password: String,
    hasValidatedCgu: Boolean, hasAuthorizedWebsiteEmailing: Boolean, hasAuthorizedPartnersEmailing: Boolean
) : JsonWebserviceBase<CreateAccountDto>("user/create", CreateAccountDto::class.java, WebService.HTTP_METHOD.POST) {
    init {
        // The title goes as the text of its number, so 2 becomes "2". The three consent flags go
        // through the Boolean form of addParameter, and every parameter is always sent.
        addParameter("title", title.toString())
        addParameter("lastName", lastName)
        addParameter("firstName", firstName)
        addParameter("email", email)
        addParameter("password", password)
        addParameter("cgu", hasValidatedCgu)
        addParameter("websiteEmailing", hasAuthorizedWebsiteEmailing)
        addParameter("partnersEmailing", hasAuthorizedPartnersEmailing)
    }
}
