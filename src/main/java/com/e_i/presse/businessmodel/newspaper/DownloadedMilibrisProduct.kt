package com.e_i.presse.businessmodel.newspaper

/** An issue downloaded in the miLibris format. */
class DownloadedMilibrisProduct(datedEdition: DatedEdition, thumbnailPath: String?, filePath: String?, fileSize: Long) :
    DownloadedProductBase(datedEdition, thumbnailPath, filePath, fileSize)
