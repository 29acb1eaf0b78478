package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable

/** A leisure event (show, exhibition, market...) in detail. */
class LeisureEvent(
    val title: String,
    val category: String,
    val image: Image?,
    val description: String?,
    val dates: Dates,
    val location: String?,
    val address: String?,
    val city: String,
    val latitude: Double,
    val longitude: Double,
    val poi: Poi?,
    val contacts: List<Contact>?,
    val targetAudience: List<String>?,
    val accessibility: String?,
    val prices: List<String>?,
    val reservation: Reservation?,
    val ticketingUrl: String?,
    val group: Group?
) : Serializable {

    /** When the event takes place, as displayed. */
    class Dates(val label: String) : Serializable

    /** The page of the event's venue. */
    class Poi(val url: String?) : Serializable

    class Contact(val name: String, val contact: String) : Serializable

    class Reservation(val deadline: String, val phone: String?, val place: String?) : Serializable

    /** The series or festival the event belongs to. */
    class Group(val label: String, val url: String?) : Serializable
}
