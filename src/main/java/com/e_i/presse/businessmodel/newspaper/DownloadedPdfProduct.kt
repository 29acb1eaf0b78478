package com.e_i.presse.businessmodel.newspaper

/** An issue downloaded as a PDF file. */
class DownloadedPdfProduct(datedEdition: DatedEdition, thumbnailPath: String?, filePath: String?, fileSize: Long) :
    DownloadedProductBase(datedEdition, thumbnailPath, filePath, fileSize)
