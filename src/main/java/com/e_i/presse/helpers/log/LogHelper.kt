package com.e_i.presse.helpers.log

import com.ei.utils.Log
import org.acra.ACRA

/**
 * Reports a caught error: written to the log and sent as a silent crash report (through the application's
 * ACRA sender) with its message and level.
 */
object LogHelper {

    enum class LogLevel { ERROR, WARNING }

    private const val KEY_MESSAGE = "message"
    private const val KEY_LEVEL = "level"

    fun logCrash(exception: Exception, message: String, level: LogLevel) {
        if (level == LogLevel.ERROR) Log.e("$message: $exception") else Log.w("$message: $exception")
        val reporter = ACRA.getErrorReporter()
        reporter.putCustomData(KEY_MESSAGE, message)
        reporter.putCustomData(KEY_LEVEL, level.name)
        reporter.handleSilentException(exception)
    }
}
