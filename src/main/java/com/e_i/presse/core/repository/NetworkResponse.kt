package com.e_i.presse.core.repository

/** A webservice's answer as NetworkBoundResource2 saves it: result is null unless successful. */
class NetworkResponse<T>(val successful: Boolean, val result: T? = null)
