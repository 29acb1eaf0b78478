/*
 * Whether a read-later entry records an addition or a removal.
 */
package com.e_i.presse.businessmodel.editorial.content

enum class ReadLaterState { ADDED, DELETED }
