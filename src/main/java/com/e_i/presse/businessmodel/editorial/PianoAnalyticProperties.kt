/*
 * A string-keyed property map; normalize turns a "dimension22" string into a Date, or removes that
 * entry when parsing returns null.
 */
package com.e_i.presse.businessmodel.editorial

import com.e_i.presse.extensions._parseOrNull
import java.util.Date

class PianoAnalyticProperties : HashMap<String, Any>() {
    fun normalize() {
        // Non-string values, such as an already converted Date, are left alone, so a second call
        // changes nothing.
        if (this.containsKey("dimension22") && this["dimension22"] is String) {

            var dim22: Date? = Date()
            val format = "yyyy/MM/dd HH:mm:ss"
            dim22 = dim22?._parseOrNull(this["dimension22"] as String, format)

            when (dim22) {
                null -> this.remove("dimension22")
                else -> this["dimension22"] = dim22
            }
        }
    }

}
