package com.e_i.presse.businessmodel.editorial.content

import java.io.Serializable
import java.util.Date

/** A content key put on, or taken off, the read-later list, and when. */
class ReadLaterContent(val key: String, val state: ReadLaterState, val date: Date) : Serializable
