/*
 * A team of a live match, with its current and overall points.
 */
package com.e_i.presse.businessmodel.editorial.content.live

import java.io.Serializable

class Team(val name: String?, val logo: String?, val currentPoints: Int, val globalPoints: Int) : Serializable
