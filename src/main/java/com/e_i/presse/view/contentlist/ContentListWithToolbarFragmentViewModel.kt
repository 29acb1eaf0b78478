/*
 * Builds the content list view model for a screen with its own toolbar, taking every repository
 * and helper from the application and passing on the menu, the folder flag and the tracking
 * properties. Its Factory keeps these arguments so that a ViewModelProvider can create the model
 * with them.
 */
package com.e_i.presse.view.contentlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.menu.MenuBase

/**
 * The list of a keyword or of the latest contents, opened on its own screen with a toolbar.
 */
class ContentListWithToolbarFragmentViewModel(
    application: BaseApplication,
    menu: MenuBase?,
    withFolder: Boolean,
    trackingProperties: Map<String, String>?
) : ContentListWithMenuFragmentViewModelBase(
    application.contentRepository, application.screenLayoutRepository, application.globalConfigurationRepository,
    application.skinRepository, application.appExecutors, application.readLaterHelper, application.userCapabilitiesHelper,
    trackingProperties, menu, withFolder
) {
    /**
     * create does not look at modelClass: it always returns this view model, cast to the type
     * asked for.
     */
    class Factory(
        private val application: BaseApplication,
        private val menu: MenuBase?,
        private val withFolder: Boolean,
        private val trackingProperties: HashMap<String, String>?
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ContentListWithToolbarFragmentViewModel(application, menu, withFolder, trackingProperties) as T
    }
}
