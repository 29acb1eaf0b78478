package com.e_i.presse.businessmodel

/** The external account a sign-in went through. */
enum class ConnectionType { FACEBOOK, GOOGLE }
