package com.e_i.presse.helpers.contenthistory

/** Whether the user has already opened a content. */
enum class HistoryState {
    READ, NOT_READ
}
