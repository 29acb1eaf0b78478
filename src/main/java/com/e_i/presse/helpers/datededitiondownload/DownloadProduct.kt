package com.e_i.presse.helpers.datededitiondownload

import com.e_i.presse.businessmodel.newspaper.DatedEdition

/** A product being downloaded: its state and how much of it has arrived (0 to 100). */
class DownloadProduct<T : DatedEdition>(val data: T, val status: DownloadProductStatus, val downloadPercentage: Float)
