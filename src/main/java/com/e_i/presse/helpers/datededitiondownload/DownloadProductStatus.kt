package com.e_i.presse.helpers.datededitiondownload

/** State of an edition's download. */
enum class DownloadProductStatus {
    DOWNLOADING, SUCCESS, ERROR
}
