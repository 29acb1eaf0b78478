/*
 * Drives the burger menu list: the ListAdapter takes submitted MenuItemBase lists, diffs them with
 * MenuUtils.DIFF_CALLBACK, maps each item's class to an integer view type and builds the matching
 * view holder. The adapter passes itself as the listener to every holder that takes one. Each
 * click callback is forwarded to the outer Listener, which is held only weakly, so clicks are
 * dropped once that listener has been collected. getItemViewType also records the position of the
 * editions folder item, which onConfigurationChanged later uses to rebind that single row.
 */
package com.e_i.presse.view.menu

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.e_i.presse.view.menu.viewholder.MenuBaseViewHolder
import com.e_i.presse.view.menu.viewholder.MenuBlockHeaderViewHolder
import com.e_i.presse.view.menu.viewholder.MenuEditionFolderViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFolderFoldViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFolderMatrixViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFolderScrollViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFooterViewHolder
import com.e_i.presse.view.menu.viewholder.MenuHeaderViewHolder
import com.e_i.presse.view.menu.viewholder.MenuHighlightedFormatViewHolder
import com.e_i.presse.view.menu.viewholder.MenuItemFirstLevelViewHolder
import com.e_i.presse.view.menu.viewholder.MenuItemSecondLevelViewHolder
import com.e_i.presse.view.menu.viewholder.MenuSeparatorViewHolder
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuBlockSeparatorItem
import com.e_i.presse.view.menu.viewitem.MenuBlockTitleItem
import com.e_i.presse.view.menu.viewitem.MenuDisplayLevel
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuFooterItem
import com.e_i.presse.view.menu.viewitem.MenuHeaderItem
import com.e_i.presse.view.menu.viewitem.MenuHighlightedFormatsItem
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.MenuUtils
import java.lang.ref.WeakReference

/**
 * Implements every holder Listener interface itself, so one instance can be handed to each holder
 * and the holders never see the outer Listener directly.
 */
class BurgerMenuAdapter(listener: Listener) : ListAdapter<MenuItemBase, MenuBaseViewHolder>(MenuUtils.DIFF_CALLBACK), MenuHeaderViewHolder.Listener, MenuFooterViewHolder.Listener,
                                                        MenuItemFirstLevelViewHolder.Listener, MenuItemSecondLevelViewHolder.Listener, MenuFolderFoldViewHolder.Listener,
                                                        MenuFolderMatrixViewHolder.Listener, MenuFolderScrollViewHolder.Listener, MenuEditionFolderViewHolder.Listener, MenuHighlightedFormatViewHolder.Listener {

    /**
     * The view type ids only need to be distinct; getItemViewType and onCreateViewHolder must use
     * the same constant for each kind of item, or a row is built with the wrong holder.
     */
    companion object {
        private const val FOOTER_MENU_TYPE = 2
        private const val HEADER_MENU_TYPE = 1
        private const val ITEM_FIRST_LEVEL_MENU_TYPE = 4
        private const val ITEM_SECOND_LEVEL_MENU_TYPE = 5
        private const val ITEM_BLOCK_HEADER_MENU_TYPE = 6
        private const val ITEM_FOLDER_FOLD_MENU_TYPE = 7
        private const val ITEM_FOLDER_MATRIX_MENU_TYPE = 8
        private const val ITEM_FOLDER_SCROLL_MENU_TYPE = 9
        private const val ITEM_EDITION_FOLDER_MENU_TYPE = 10
        private const val ITEM_HIGHLIGHTED_FORMAT_MENU_TYPE = 11
        private const val SEPARATOR_MENU_TYPE = 3
    }

    /**
     * Outer callbacks the adapter forwards to; the positions it receives are adapter positions as
     * reported by the holders.
     */
    interface Listener {
        fun userHasClickedOnAccount()
        fun userHasClickedOnConditions(menuTitle : String)
        fun userHasClickedOnConnexion()
        fun userHasClickedOnDisconnectButton()
        fun userHasClickedOnHighlightedFormat(format : FormatType)
        fun userHasClickedOnMenu(position: Int)
        fun userHasClickedOnSearch()
        fun userHasClickedOnSubMenu(menuPosition: Int, subMenuPosition: Int)
        fun userHasClickedOnSubscription()
        fun userHasSelectedEdition(code: String)
    }

    /**
     * Last position at which getItemViewType met a MenuEditionsFolderItem; 0 doubles as "not
     * seen", and the value is updated only when RecyclerView asks for that row's type.
     */
    private var editionViewHolderPosition = 0
    /**
     * Weak so the adapter never keeps the listener reachable; every forwarder uses get()?. and
     * does nothing once the reference is cleared.
     */
    private val listenerReference = WeakReference(listener)

    /**
     * Binding is delegated entirely to the holder, which checks the item's concrete type itself.
     */
    override fun onBindViewHolder(holder: MenuBaseViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Separator and block header holders take no listener because they report no clicks here; an
     * unknown view type falls back to the first-level holder, as getItemViewType does for unknown
     * items.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder = when (viewType) {
        HEADER_MENU_TYPE -> MenuHeaderViewHolder.newInstance(parent, this)
        FOOTER_MENU_TYPE -> MenuFooterViewHolder.newInstance(parent, this)
        ITEM_FIRST_LEVEL_MENU_TYPE -> MenuItemFirstLevelViewHolder.newInstance(parent, this)
        ITEM_SECOND_LEVEL_MENU_TYPE -> MenuItemSecondLevelViewHolder.newInstance(parent, this)
        SEPARATOR_MENU_TYPE -> MenuSeparatorViewHolder.newInstance(parent)
        ITEM_BLOCK_HEADER_MENU_TYPE -> MenuBlockHeaderViewHolder.newInstance(parent)
        ITEM_FOLDER_FOLD_MENU_TYPE -> MenuFolderFoldViewHolder.newInstance(parent, this)
        ITEM_FOLDER_MATRIX_MENU_TYPE -> MenuFolderMatrixViewHolder.newInstance(parent, this)
        ITEM_FOLDER_SCROLL_MENU_TYPE -> MenuFolderScrollViewHolder.newInstance(parent, this)
        ITEM_EDITION_FOLDER_MENU_TYPE -> MenuEditionFolderViewHolder.newInstance(parent, this)
        ITEM_HIGHLIGHTED_FORMAT_MENU_TYPE -> MenuHighlightedFormatViewHolder.newInstance(parent, this)
        else -> MenuItemFirstLevelViewHolder.newInstance(parent, this)
    }

    /**
     * A MenuItem is split on displayLevel: FIRST gives type 4 and any other level gives 5; for
     * example, a MenuItem with displayLevel FIRST at position 3 yields 4 and is built by
     * MenuItemFirstLevelViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val menuItem = getItem(position)

        return when {
            menuItem is MenuHeaderItem -> HEADER_MENU_TYPE
            menuItem is MenuFooterItem -> FOOTER_MENU_TYPE
            menuItem is MenuBlockSeparatorItem -> SEPARATOR_MENU_TYPE
            menuItem is MenuItem -> if (menuItem.displayLevel == MenuDisplayLevel.FIRST) ITEM_FIRST_LEVEL_MENU_TYPE else ITEM_SECOND_LEVEL_MENU_TYPE
            menuItem is MenuBlockTitleItem ->  ITEM_BLOCK_HEADER_MENU_TYPE
            menuItem is MenuFolderFoldItem ->  ITEM_FOLDER_FOLD_MENU_TYPE
            menuItem is MenuFolderMatrixItem ->  ITEM_FOLDER_MATRIX_MENU_TYPE
            menuItem is MenuFolderScrollItem ->  ITEM_FOLDER_SCROLL_MENU_TYPE
            menuItem is MenuEditionsFolderItem -> {
                // Side effect of asking for the type: remembers where the editions folder sits so
                // onConfigurationChanged can rebind it; after the list changes, the value stays as
                // it was until this branch runs again.
                editionViewHolderPosition = position
                ITEM_EDITION_FOLDER_MENU_TYPE
            }
            menuItem is MenuHighlightedFormatsItem -> {
                ITEM_HIGHLIGHTED_FORMAT_MENU_TYPE
            }
            else -> ITEM_FIRST_LEVEL_MENU_TYPE
        }
    }

    // Gère le clic sur un menu de 1er niveau
    override fun userHasClickedOnItem(position: Int) {
        // This single override also satisfies MenuItemSecondLevelViewHolder.Listener, which
        // declares the same signature, so clicks on second-level rows are forwarded as
        // userHasClickedOnMenu as well.
        listenerReference.get()?.userHasClickedOnMenu(position)
    }

    // Gère le clic sur le menu de recherche
    override fun userHasClickedOnSearch() {
        listenerReference.get()?.userHasClickedOnSearch()
    }

    // Gère le clic sur conditions générales
    override fun userHasClickedOnConditions(menuTitle : String) {
        listenerReference.get()?.userHasClickedOnConditions(menuTitle)
    }

    // Gère le clic sur le bouton de déconnexion
    override fun userHasClickedOnDisconnectButton() {
        listenerReference.get()?.userHasClickedOnDisconnectButton()
    }

    // Gère le clic sur le bouton Connexion
    override fun userHasClickedOnConnexion() {
        listenerReference.get()?.userHasClickedOnConnexion()
    }

    // Gère le clic sur le bouton d'abonnement
    override fun userHasClickedOnSubscribe() {
        // The holder callback userHasClickedOnSubscribe maps to the outer
        // userHasClickedOnSubscription.
        listenerReference.get()?.userHasClickedOnSubscription()
    }

    // Gère le clic sur le bouton du compte
    override fun userHasClickedOnAccount() {
        listenerReference.get()?.userHasClickedOnAccount()
    }

    // Gère le clic sur une sélection d'édition dans la liste
    override fun userHasSelectedEdition(code : String){
        listenerReference.get()?.userHasSelectedEdition(code)
    }

    override fun userHasClickedOnHighlightedFormat(format: FormatType) {
        // Passes the FormatType chosen in the highlighted formats row to the outer listener as it
        // is.
        listenerReference.get()?.userHasClickedOnHighlightedFormat(format)
    }

    // Gère le clic sur un menu de 2nd niveau
    override fun userHasClickedOnSubItem(position: Int, subItemPosition: Int) {
        // The parent menu position and the sub item position are passed on as they are, in the
        // order menuPosition then subMenuPosition.
        listenerReference.get()?.userHasClickedOnSubMenu(position, subItemPosition)
    }

    // Callback onConfigurationChanged() de l'Activity / gère le cas où le ViewHolder du folder affichant la liste des éditions est en mémoire
    fun onConfigurationChanged() {
        // An editions folder at position 0 cannot be told apart from none recorded, so it is not
        // refreshed here; any other recorded position goes through notifyItemChanged, which makes
        // RecyclerView call onBindViewHolder for that row again.
        if (editionViewHolderPosition != 0){
            notifyItemChanged(editionViewHolderPosition)
        }
    }
}
