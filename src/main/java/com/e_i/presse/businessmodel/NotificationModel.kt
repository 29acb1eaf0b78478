package com.e_i.presse.businessmodel

import java.io.Serializable

/** A push channel the user can subscribe to; the primary one is offered first. Equal by key. */
class NotificationModel(val key: String, val isPrimary: Boolean, val title: String? = null) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is NotificationModel) key == other.key else super.equals(other)
    }

    override fun hashCode(): Int = key.hashCode()
}
