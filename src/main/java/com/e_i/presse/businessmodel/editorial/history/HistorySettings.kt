package com.e_i.presse.businessmodel.editorial.history

import java.io.Serializable

/** The user's reading-history settings: whether read contents are remembered, and for how long. */
class HistorySettings(val isActivated: Boolean, val duration: Duration) : Serializable {

    /** How long the reading history is kept. */
    enum class Duration(val days: Int) { ONE_DAY(1), ONE_WEEK(7), ONE_MONTH(30) }
}
