package com.e_i.presse.core.datasource

import java.io.Serializable

/**
 * A list of items together with the total number of items on the server, of which it may be one page.
 */
open class ListWithTotalSize<T>(items: List<T>, val totalSize: Int) : ArrayList<T>(items), Serializable
