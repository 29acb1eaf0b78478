package com.e_i.presse.helpers.milibris

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct
import java.io.File

/**
 * Opens a downloaded miLibris issue: the listener gets the intent of a reader that can show the file, or
 * an error when the file is gone or no reader is installed.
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
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
        if (intent.resolveActivity(context.packageManager) == null) listener.onOpenReaderError()
        else listener.openMilibrisReader(intent)
    }
}
