/*
 * Data for the customer area home, whose messages may point to a menu entry and whose page tagging
 * is optional.
 */
package com.e_i.presse.businessmodel.user.profile

import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import java.io.Serializable

/** The customer area's home: its title, greeting, messages and menu blocks. */
class UserProfileLayout(
    val screenTitle: String,
    val helloMessage: String,
    val messages: List<Message>?,
    val menuBlocks: List<MenuBlock>,
    val tagInformation: TagInformation?
) : Serializable {

    /**
     * A message label with an optional menu entry and optional Piano properties.
     */
    class Message(val label: String, val menu: MenuBase?, val pianoAnalyticProperties: PianoAnalyticProperties?) : Serializable

    class TagInformation(val url: String, val properties: PianoAnalyticProperties?) : Serializable
}
