/*
 * Builds the content list view model for one page of the home tabs from the application's
 * repositories and helpers and the given menu, with no tracking properties. Its Factory keeps the
 * application and the menu for the constructor.
 */
package com.e_i.presse.view.contentlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.menu.MenuBase

/**
 * The list of a keyword or of the latest contents shown as a page of the home tabs.
 */
class HorizontalMenuContentListFragmentViewModel(application: BaseApplication, menu: MenuBase?) : ContentListWithMenuFragmentViewModelBase(
    application.contentRepository, application.screenLayoutRepository, application.globalConfigurationRepository,
    application.skinRepository, application.appExecutors, application.readLaterHelper, application.userCapabilitiesHelper,
    null, menu
) {
    /**
     * Whatever modelClass is asked for, create returns this view model cast to it.
     */
    class Factory(private val application: BaseApplication, private val menu: MenuBase?) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HorizontalMenuContentListFragmentViewModel(application, menu) as T
    }
}
