package com.e_i.presse.businessmodel.user.profile

import java.io.Serializable

/** A titled group of menus of the customer area. */
class MenuBlock(val title: String?, val subtitle: String?, val picto: Picto?, val menus: List<MenuBase>) : Serializable {

    class Picto(val type: Type) : Serializable {
        enum class Type(private val wireName: String) {
            ACCOUNT("account"), SUBSCRIPTION("subscription"), NEWSLETTER("newsletter"), HELP("help");

            companion object {
                /** The picto of a wire name, null when unknown. */
                fun parse(value: String): Type? = values().firstOrNull { it.wireName == value }
            }
        }
    }
}
