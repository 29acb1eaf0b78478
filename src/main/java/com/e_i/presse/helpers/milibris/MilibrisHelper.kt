package com.e_i.presse.helpers.milibris

import android.content.Context
import android.content.Intent
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import com.milibris.reader.ReaderActivity
import java.io.File

/**
 * Opens a downloaded miLibris issue in the miLibris reader: the listener gets the reader's intent, or an error when
 * the file is gone, and is told when the reader is closed.
 */
object MilibrisHelper {

    interface Listener {
        fun openMilibrisReader(intent: Intent)

        fun onOpenReaderError()

        fun userHasClosedMilibrisReader()
    }

    fun openReader(context: Context, listener: Listener, product: DownloadedMilibrisProduct) {
        val file = product.filePath?.let { File(it) }
        if (file == null || !file.isFile) {
            listener.onOpenReaderError()
            return
        }
        listener.openMilibrisReader(ReaderActivity.newIntent(context, file) { listener.userHasClosedMilibrisReader() })
    }
}
