package com.e_i.presse.businessmodel

/** The towns matching a searched text. */
class ElectionTownList(val input: String, val towns: List<ElectionTown>)
