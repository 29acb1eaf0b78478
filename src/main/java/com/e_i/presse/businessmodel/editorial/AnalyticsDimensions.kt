package com.e_i.presse.businessmodel.editorial

/**
 * Analytics dimensions of a content, by name.
 */
class AnalyticsDimensions : HashMap<String, String>()
