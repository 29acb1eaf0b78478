/*
 * Serves both menus through one load method: it fetches the menu JSON, stores it on success, falls
 * back to the stored JSON otherwise, and parses it with the parser given. Folder open states are
 * one map in storage from folder key to flag, read and rewritten whole on each change.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNetworkError
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.storage.preferences.HorizontalMenuStorage
import com.e_i.presse.storage.preferences.MainMenuFolderStateStorage
import com.e_i.presse.storage.preferences.MainMenuStorage
import com.e_i.presse.storage.preferences.StorageBase
import com.e_i.presse.utils.MenuParserUtils
import com.e_i.presse.webservice.menu.MenuWebservice

/**
 * The menus of the app: the home tabs (horizontal menu) and the blocks of the burger menu (main
 * menu), read from the server and kept for when it cannot be reached; and which folders of the
 * main menu the user left open.
 */
class MenuRepository(
    private val mainMenuStorage: MainMenuStorage,
    private val horizontalMenuStorage: HorizontalMenuStorage,
    private val mainMenuFolderStateStorage: MainMenuFolderStateStorage,
    appExecutors: AppExecutors
) : RepositoryBase(appExecutors) {

    /**
     * Each read starts a new request and returns a new LiveData.
     */
    val horizontalMenu: LiveData<ResourceBase<List<MenuBase>>>
        get() = load(MenuWebservice.horizontalMenu(), horizontalMenuStorage, MenuParserUtils::parseMenus)

    val mainMenu: LiveData<ResourceBase<List<MenuBlock>>>
        get() = load(MenuWebservice.mainMenu(), mainMenuStorage, MenuParserUtils::parseMenuBlocks)

    /**
     * A folder with no saved entry counts as closed.
     */
    fun isFolderOpen(folderKey: String): Boolean = mainMenuFolderStateStorage.loadFromStorageSynchronized()?.get(folderKey) == true

    fun setFolderOpen(folderKey: String, isOpen: Boolean) {
        // The whole map is read, updated and saved again; the key's new flag replaces any old one,
        // so {a=true} with (b, false) saves {a=true, b=false}.
        mainMenuFolderStateStorage.saveToStorage((mainMenuFolderStateStorage.loadFromStorageSynchronized() ?: emptyMap()) + (folderKey to isOpen))
    }

    /** The server's menu, stored; when the server fails, the stored one if any, else the failure. */
    private fun <T> load(webservice: MenuWebservice, storage: StorageBase<String>, parse: (String) -> List<T>): LiveData<ResourceBase<List<T>>> {
        // Starts in Loading so observers see a state before the request ends.
        val result = MediatorLiveData<ResourceBase<List<T>>>(ResourceLoading())
        val source = startWebService(webservice)
        result.addSource(source) { resource ->
            if (!resource.isFinal) return@addSource
            result.removeSource(source)
            // Stored before parsing, so JSON that parses to no menus still replaces the previous
            // copy.
            if (resource.isSuccess) storage.saveToStorage(resource.data)
            val json = if (resource.isSuccess) resource.data else storage.loadFromStorageSynchronized()
            val menus = json?.let(parse)
            // Menus parsed gives Success; a success or stored JSON with no menus gives NoData;
            // else a server error keeps its message and code, and anything else, such as no
            // network with nothing stored, gives NetworkError.
            result.value = when {
                menus != null && menus.isNotEmpty() -> ResourceSuccess(menus)
                resource.isSuccess || json != null -> ResourceNoData()
                resource is ResourceError -> ResourceError(resource.message, resource.returnCode)
                else -> ResourceNetworkError()
            }
        }
        return result
    }
}
