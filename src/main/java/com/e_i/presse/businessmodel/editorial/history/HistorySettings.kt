package com.e_i.presse.businessmodel.editorial.history

import java.io.Serializable

/** The user's reading-history settings. */
class HistorySettings : Serializable {

    /** How long the reading history is kept. */
    enum class Duration
}
