/*
 * One answer of a survey: its label, its place in order, its votes received.
 */
package com.e_i.presse.businessmodel.editorial.content.survey

import java.io.Serializable

class SurveyOption(val key: String, val label: String?, val position: Int, val numberOfVotesReceived: Int) : Serializable
