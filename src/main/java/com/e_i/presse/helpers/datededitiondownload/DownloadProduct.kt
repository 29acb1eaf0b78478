package com.e_i.presse.helpers.datededitiondownload

/** A product being downloaded: its state and how much of it has arrived (0 to 100). */
class DownloadProduct<T>(val data: T, val status: DownloadProductStatus, val downloadPercentage: Float)
