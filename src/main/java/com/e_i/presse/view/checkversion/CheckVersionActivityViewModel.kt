/*
 * Exposes the version state handed to its factory as three read-only values. Each is null, or the
 * message empty, when no state was given.
 */
package com.e_i.presse.view.checkversion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.businessmodel.ApplicationVersionState

/**
 * Holds the version state the screen was opened with: its state, message and store URL.
 */
class CheckVersionActivityViewModel(private val versionState: ApplicationVersionState?) : ViewModel() {

    val state: ApplicationVersionState.State?
        get() = versionState?.state

    val message: String
        get() = versionState?.message ?: ""

    val url: String?
        get() = versionState?.url

    class Factory(private val versionState: ApplicationVersionState?) : ViewModelProvider.NewInstanceFactory() {
        /**
         * The model class is not looked at: every request gets a CheckVersionActivityViewModel
         * with the same state.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CheckVersionActivityViewModel(versionState) as T
    }
}
