/*
 * Builds the rows of the burger menu as one flat list and answers the fragment's lookups from that
 * same list. The list starts with the account header. Each block of the server's menu then adds a
 * separator, an optional title and one row per entry, and the footer comes last. buildItems
 * rebuilds all of them from the last loaded blocks and the current authentication and subscriber
 * state. refresh and logout each attach a LiveData to items and detach it once its resource is
 * final, while the capabilities source stays attached for the view model's whole life.
 */
package com.e_i.presse.view.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.menu.BlockDisplayType
import com.e_i.presse.businessmodel.menu.FolderDisplayType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.businessmodel.menu.MenuEditionsFolder
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.businessmodel.menu.MenuFolder
import com.e_i.presse.businessmodel.menu.MenuHighlightedFormats
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.MenuRepository
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuBlockSeparatorItem
import com.e_i.presse.view.menu.viewitem.MenuBlockTitleItem
import com.e_i.presse.view.menu.viewitem.MenuDisplayLevel
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuFooterItem
import com.e_i.presse.view.menu.viewitem.MenuHeaderItem
import com.e_i.presse.view.menu.viewitem.MenuHighlightedFormatsItem
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * The rows of the burger menu: the account header, the server's blocks (their folders, editions
 * chooser and highlighted formats) and the footer with the legal pages. The rows follow the
 * authentication state at each refresh.
 */
class BurgerMenuFragmentViewModel(
    private val menuRepository: MenuRepository,
    private val userRepository: UserRepository,
    private val userCapabilitiesHelper: UserCapabilitiesHelper,
    private val legalPages: List<Pair<String, String>>
) : ViewModel() {

    /**
     * The list published to the adapter; it stays null until the first buildItems, and the init
     * source checks for that before rebuilding.
     */
    val items = MediatorLiveData<List<MenuItemBase>>()

    /**
     * The blocks of the last final load that had data; the list is empty until then, so an early
     * build holds only the header and the footer.
     */
    private var blocks: List<MenuBlock> = emptyList()
    /**
     * The menu LiveData of the latest refresh, kept so that the next refresh can detach it.
     */
    private var source: LiveData<ResourceBase<List<MenuBlock>>>? = null

    init {
        // The header's subscribe button follows the capabilities the server tells after a login or logout.
        items.addSource(userCapabilitiesHelper.promoteInAppButtonLiveData) { if (items.value != null) buildItems() }
    }

    /** Loads the server's menu again and rebuilds the rows. */
    fun refresh() {
        // Detaching the earlier load keeps two loads from both feeding items.
        source?.let { items.removeSource(it) }
        val liveData = menuRepository.mainMenu
        source = liveData
        // Builds at once with the blocks kept so far, so the header and footer show the current
        // authentication state before the load answers.
        buildItems()
        items.addSource(liveData) { resource ->
            if (resource != null && resource.isFinal) {
                // Only a final resource counts; detaching at that point stops later emissions of
                // the same LiveData from rebuilding the rows.
                items.removeSource(liveData)
                // A final resource without data keeps the previous blocks, so a failed load leaves
                // the last menu in place.
                resource.data?.let { blocks = it }
                buildItems()
            }
        }
    }

    private fun buildItems() {
        val rows = ArrayList<MenuItemBase>()
        rows.add(MenuHeaderItem(SessionData.isUserAuthenticated(), !userCapabilitiesHelper.handleAsSubscriber()))
        blocks.forEach { block ->
            rows.add(MenuBlockSeparatorItem(block.key))
            block.title?.takeIf { it.isNotEmpty() }?.let { rows.add(MenuBlockTitleItem(it)) }
            block.menus.forEachIndexed { index, menu ->
                rows.add(
                    when (menu) {
                        is MenuFolder -> when (menu.displayType) {
                            // A fold folder opens in the state the repository holds for its key;
                            // the fold holder stores that state on each tap.
                            FolderDisplayType.FOLD -> MenuFolderFoldItem(menu, menuRepository.isFolderOpen(menu.key))
                            FolderDisplayType.MATRIX -> MenuFolderMatrixItem(menu)
                            FolderDisplayType.SCROLL -> MenuFolderScrollItem(menu)
                        }
                        is MenuEditionsFolder -> MenuEditionsFolderItem(menu)
                        is MenuHighlightedFormats -> MenuHighlightedFormatsItem(menu.title, highlightedFormats())
                        else -> MenuItem(
                            menu,
                            if (block.displayType == BlockDisplayType.ALT) MenuDisplayLevel.SECOND else MenuDisplayLevel.FIRST,
                            if (block.displayType == BlockDisplayType.ALT) MenuDisplayType.ALT else MenuDisplayType.DEFAULT,
                            index == 0
                        )
                    }
                )
            }
        }
        // The footer receives only the titles; the addresses stay in legalPages and are looked up
        // by title in getLegalPageUrl.
        rows.add(MenuFooterItem(legalPages.map { it.first }, SessionData.isUserAuthenticated()))
        items.value = rows
    }

    /** The formats whose keyword is set, in the order of the formats screen. */
    private fun highlightedFormats() = listOf(
        FormatType.VIDEO to ApplicationData.getFormatVideoKeywordRelativeUrl(),
        FormatType.GALLERY to ApplicationData.getFormatImageKeywordRelativeUrl(),
        FormatType.PODCAST to ApplicationData.getFormatPodcastKeywordRelativeUrl(),
        FormatType.DESINFOX to ApplicationData.getFormatDesinfoxKeywordRelativeUrl(),
        FormatType.LONG_FORMAT to ApplicationData.getFormatLongFormatKeywordRelativeUrl()
    ).filter { !it.second.isNullOrBlank() }.map { it.first }

    /** The menu a row opens: the row's own, or the entry subItemPosition of its folder. */
    fun getMenu(position: Int, subItemPosition: Int? = null): MenuBase? {
        // getOrNull turns a position out of range, including -1, into null.
        val item = items.value?.getOrNull(position)
        // Without a sub position, only plain entry rows open a menu; every other kind of row gives
        // null.
        if (subItemPosition == null) return (item as? MenuItem)?.menu
        val folder = when (item) {
            is MenuFolderFoldItem -> item.folder
            is MenuFolderMatrixItem -> item.folder
            is MenuFolderScrollItem -> item.folder
            else -> null
        }
        // For example, subItemPosition 2 on a fold folder row returns that folder's third sub
        // menu, while an editions or formats row gives null.
        return folder?.subMenus?.getOrNull(subItemPosition)
    }

    /** The list of the edition with this code. */
    fun getEditionMenu(code: String): MenuListContent? =
        items.value?.filterIsInstance<MenuEditionsFolderItem>()?.flatMap { it.folder.editions }
            ?.firstOrNull { it.code == code }?.convertToMenuListContent()

    /** The address of the legal page with this title. */
    fun getLegalPageUrl(title: String): String? = legalPages.firstOrNull { it.first == title }?.second

    /** Logs the user out, then shows the menu of an anonymous user. */
    fun logout() {
        val result = userRepository.logoutUser()
        // The rows are rebuilt once the logout resource is final, whatever its outcome, and they
        // read the authentication state from SessionData at that moment.
        items.addSource(result) { resource ->
            if (resource != null && resource.isFinal) {
                items.removeSource(result)
                buildItems()
            }
        }
    }

    /**
     * Sends the click tag that matches the kind of menu, with its tag information; any other kind
     * of menu is not tagged.
     */
    fun tagMenuClick(menu: MenuBase) {
        val tag = menu.tagInformation
        when (menu) {
            is MenuPortal -> AnalyticsHelper.Menu.tagMenuPortal(tag.name, tag.url, tag.parentBlockName, tag.parentFolderName)
            is MenuListContent -> AnalyticsHelper.Menu.tagMenuListContent(tag.name, tag.url, tag.parentBlockName, tag.parentFolderName)
            is MenuLastContent -> AnalyticsHelper.Menu.tagMenuLastContent(tag.name, tag.url, tag.parentBlockName, tag.parentFolderName)
            is MenuListByBlock -> AnalyticsHelper.Menu.tagMenuListByBlock(tag.name, tag.url, tag.parentBlockName, tag.parentFolderName)
            is MenuExternal -> AnalyticsHelper.Menu.tagMenuExternal(tag.name, tag.url, tag.parentBlockName, tag.parentFolderName)
        }
    }

    /**
     * Builds the view model from the application's repositories and three legal pages, each a
     * label paired with an address under the website's base URL.
     */
    class Factory(private val application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val website = com.e_i.presse.ApplicationData.getWebsiteBaseUrl()
            return BurgerMenuFragmentViewModel(
                application.menuRepository,
                application.userRepository,
                application.userCapabilitiesHelper,
                listOf(
                    application.getString(com.e_i.presse.R.string.menu_label_legal_notice) to "$website/mentions-legales",
                    application.getString(com.e_i.presse.R.string.menu_label_terms) to "$website/cgu",
                    application.getString(com.e_i.presse.R.string.menu_label_privacy) to "$website/confidentialite"
                )
            ) as T
        }
    }
}
