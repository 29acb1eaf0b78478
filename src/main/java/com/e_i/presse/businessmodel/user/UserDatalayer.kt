package com.e_i.presse.businessmodel.user

import java.io.Serializable

/** The user's dimensions for the analytics tools, as the server gives them: Piano ("xiti") and the others ("ga"). */
class UserDatalayer(val xiti: Map<String, String>?, val ga: Map<String, String>?) : Serializable
