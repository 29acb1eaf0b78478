package com.e_i.presse.businessmodel.pso

import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.core.datasource.ListWithTotalSize

/** A page of leisure event search results, with their total number. */
class PsoResults(events: List<LeisureEventLight>, totalSize: Int) : ListWithTotalSize<LeisureEventLight>(events, totalSize)
