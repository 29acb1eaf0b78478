/*
 * Holds the last selected multimedia tab index across view recreation. Null means no tab has been
 * selected, and only the nested Factory can construct it.
 */
package com.e_i.presse.view.multimedia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MultimediaTabFragmentViewModel private constructor() : ViewModel() {

    var tabLastPosition : Int? = null

    class Factory : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MultimediaTabFragmentViewModel() as T
        }

    }

}
