/*
 * Records whether the user opted out of tracking and switches the analytics mode to match. Factory
 * takes the UserRepository from the application so that ViewModelProvider can build the view
 * model.
 */
package com.e_i.presse.view.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.UserRepository

class ConsentActivityViewModel(
    private val userRepository: UserRepository
) : ViewModel() {


    class Factory(application: BaseApplication) :
        ViewModelProvider.NewInstanceFactory() {

        private val userRepository: UserRepository = application.userRepository

        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory only ever builds a ConsentActivityViewModel.
            return ConsentActivityViewModel(
                userRepository
            ) as T
        }
    }

    fun storeIfUserIsOptOut(userIsOptOut: Boolean) {
        userRepository.storeIfUserIsOptOut(userIsOptOut)
        // The second flag is true only when a user authorisation exists and allows Xiti; the null
        // check comes first so isXitiAuthorised is never read on null.
        AnalyticsHelper.setXitiMode(
                userIsOptOut,
            SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isXitiAuthorised
        )
    }
}
