/*
 * Keeps the relative URL base of an edition given at construction and exposes the consent script
 * LiveData held by DidomiHelper, adding no state of its own around it.
 */
package com.e_i.presse.view.libramemoria

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.helpers.didomi.DidomiHelper

/**
 * The obituary pages of an edition and the consent script they receive.
 */
class LibraMemoriaFagmentViewModel(val editionRelativeUrlBase: String?) : ViewModel() {

    /**
     * A factory is needed because the view model takes a constructor argument; it ignores
     * modelClass and builds this class, so it only serves requests for this type.
     */
    class Factory(private val editionRelativeUrlBase: String?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = LibraMemoriaFagmentViewModel(editionRelativeUrlBase) as T
    }

    fun getConsentJavaScriptLiveData(): LiveData<String> = DidomiHelper.consentJavaScriptLiveData
}
