package com.e_i.presse.helpers.datededitiondownload

import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.ei.EIApplication
import com.milibris.foundation.FoundationContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads the files of dated editions (issue, cover) into the downloads directory, over the app's OkHttp client
 * (with the session's cookies). A URL relative to the server is resolved against the server of the JSON API.
 * The callbacks run on the main thread. (The miLibris context is not needed: the issues come as plain files.)
 */
class DatedEditionDownloadHelper(
    private val downloadDirectory: String,
    private val appExecutors: AppExecutors,
    @Suppress("UNUSED_PARAMETER") foundationContext: FoundationContext
) {

    interface Listener {
        /** percentage from 0 to 100, or -1 when the server gives no length. */
        fun onProgress(percentage: Float)

        /** The file written, or null when the download failed or was cancelled. */
        fun onFinished(file: File?, isCancelled: Boolean)
    }

    /** Starts the download of url into the file of that name; cancel the returned call to stop it. */
    fun download(url: String, fileName: String, listener: Listener): Call {
        val request = Request.Builder().url(ApplicationData.getJsonWebserviceBaseUrl().toHttpUrl().resolve(url) ?: url.toHttpUrl()).build()
        val call = EIApplication.getApplication().okHttpClient.newCall(request)
        val file = File(downloadDirectory, fileName)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = finish(null)

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        val body = it.body
                        if (!it.isSuccessful || body == null) throw IOException("HTTP " + it.code)
                        val length = body.contentLength()
                        var received = 0L
                        var lastPercentage = -1
                        file.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(BUFFER_SIZE)
                                while (true) {
                                    val count = input.read(buffer)
                                    if (count < 0) break
                                    output.write(buffer, 0, count)
                                    received += count
                                    val percentage = if (length > 0) (received * 100 / length).toInt() else -1
                                    if (percentage != lastPercentage) {
                                        lastPercentage = percentage
                                        appExecutors.mainThread.execute { listener.onProgress(percentage.toFloat()) }
                                    }
                                }
                            }
                        }
                    }
                    finish(file)
                } catch (e: IOException) {
                    finish(null)
                }
            }

            private fun finish(result: File?) {
                if (result == null) file.delete()
                appExecutors.mainThread.execute { listener.onFinished(result, call.isCanceled()) }
            }
        })
        return call
    }

    companion object {
        private const val BUFFER_SIZE = 8192
    }
}
