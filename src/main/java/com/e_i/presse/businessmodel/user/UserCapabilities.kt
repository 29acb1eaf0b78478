package com.e_i.presse.businessmodel.user

import java.io.Serializable

/** What the signed-in account is entitled to, as the server tells. */
class UserCapabilities : Serializable
