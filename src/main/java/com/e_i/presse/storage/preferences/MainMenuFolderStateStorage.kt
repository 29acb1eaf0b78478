/*
 * Keeps a map from String to Boolean under MAIN_MENU_FOLDER_STATES; the TypeToken hands
 * Preferences.load the full generic map type.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.google.gson.reflect.TypeToken

class MainMenuFolderStateStorage(p: Preferences, e: AppExecutors) : StorageBase<Map<String, Boolean>>(p, e, "MAIN_MENU_FOLDER_STATES", object : TypeToken<Map<String, Boolean>>() {}.type)
