package com.e_i.presse.businessmodel.user.profile

import java.io.Serializable

/**
 * An entry of the customer-area menu.
 */
abstract class MenuBase(val type: Type) : Serializable {

    enum class Type(private val wireName: String) {
        CUSTOMER_AREA("customerArea"), LINK("link"), LOGOUT("logout");

        companion object {
            /** The type of a wire name, null when unknown. */
            fun parse(value: String): Type? = values().firstOrNull { it.wireName == value }
        }
    }
}
