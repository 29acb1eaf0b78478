/*
 * Keeps one UserActions value under USER_ACTIONS, loaded back as that class by StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.user.UserActions

class UserActionsStorage(p: Preferences, e: AppExecutors) : StorageBase<UserActions>(p, e, "USER_ACTIONS", UserActions::class.java)
