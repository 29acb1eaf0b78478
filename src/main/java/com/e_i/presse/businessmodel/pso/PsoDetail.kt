package com.e_i.presse.businessmodel.pso

import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import java.io.Serializable

/** A leisure event page: the event and the search filters offered for its place and its category. */
class PsoDetail(val event: LeisureEvent, val locationFilters: List<Filter>, val categoryFilters: List<Filter>) : Serializable
