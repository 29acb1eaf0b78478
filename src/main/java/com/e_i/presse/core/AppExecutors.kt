package com.e_i.presse.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's executors: one thread for disk work, the main thread, three threads for paging and one
 * for building the detail pages' HTML. com.e_i.presse.AppExecutors is the same with its old name.
 */
open class AppExecutors(
    @JvmField val diskIO: Executor = Executors.newSingleThreadExecutor(),
    @JvmField val mainThread: Executor = Executor { Handler(Looper.getMainLooper()).post(it) },
    @JvmField val pagingThread: Executor = Executors.newFixedThreadPool(3),
    private val templating: Executor = Executors.newSingleThreadExecutor()
) {
    fun templatingThread(): Executor = templating
}
