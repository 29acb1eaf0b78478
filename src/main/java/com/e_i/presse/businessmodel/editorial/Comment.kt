/*
 * A reader comment on a content; every field may be null.
 */
package com.e_i.presse.businessmodel.editorial

import java.io.Serializable
import java.util.Date

class Comment(
    val author: String?,
    val avatar: Image?,
    val title: String?,
    val text: String?,
    val date: Date?
) : Serializable
