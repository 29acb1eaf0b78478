package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * The server's verdict on the installed version, with the message and store URL to show for it.
 * A null state means the version needs no action.
 */
class ApplicationVersionState(val state: State?, val message: String?, val url: String?) : Serializable {

    enum class State { OUTDATED, OLDER }
}
