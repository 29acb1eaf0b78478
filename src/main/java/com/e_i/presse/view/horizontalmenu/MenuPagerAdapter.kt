package com.e_i.presse.view.horizontalmenu

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuCustomPage
import com.e_i.presse.businessmodel.menu.MenuFrontPage
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.MenuPortal
import com.e_i.presse.view.common.ScrollToTopInterface
import com.e_i.presse.view.contentlist.HorizontalMenuContentListFragment
import com.e_i.presse.view.contentlist.byblock.mynews.MyNewsFragment
import com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenFragment
import com.e_i.presse.view.contentlist.portal.HeadlinePortalFragment
import com.e_i.presse.view.contentlist.portal.PortalFragment

/**
 * The pages of the home tabs, one per menu that has a screen of its own: the front page, portals,
 * keyword and latest-content lists, themed screens and My News. The pages are told when they are
 * visible.
 */
class MenuPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    var menus: List<MenuBase> = emptyList()
        set(value) {
            field = value.filter { it is MenuFrontPage || it is MenuPortal || it is MenuListContent || it is MenuLastContent || it is MenuListByBlock || it is MenuCustomPage }
            notifyDataSetChanged()
        }

    private val pages = HashMap<Int, Fragment>()

    /** The positions of the portal tabs, with their skin keys. */
    val portalMenuPositionsAndKeys: Map<Int, String>
        get() = menus.withIndex().filter { (it.value as? MenuPortal)?.skinKey != null }
            .associate { it.index to (it.value as MenuPortal).skinKey!! }

    override fun getCount() = menus.size

    override fun getItem(position: Int): Fragment = when (val menu = menus[position]) {
        is MenuFrontPage -> HeadlinePortalFragment()
        is MenuPortal -> PortalFragment().apply { this.menu = menu }
        is MenuListByBlock -> ThemedScreenFragment().apply { this.menu = menu }
        is MenuCustomPage -> MyNewsFragment()
        else -> HorizontalMenuContentListFragment().apply { this.menu = menu }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { pages[position] = it as Fragment }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        pages.remove(position)
        super.destroyItem(container, position, `object`)
    }

    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? = menus.getOrNull(position)?.title

    fun getItemData(position: Int): MenuBase? = menus.getOrNull(position)

    /** The address of the page's screen, for the analytics. */
    fun getPageUrl(position: Int): String? = when (val menu = menus.getOrNull(position)) {
        is MenuFrontPage -> menu.tagInformation.url
        is MenuPortal -> menu.url
        is MenuListContent -> menu.keyword
        is MenuLastContent -> menu.keyword
        is MenuListByBlock -> menu.url
        else -> menu?.tagInformation?.url
    }

    /** The tab of the page at position was selected again: its list goes back to the top. */
    fun fragmentReselected(position: Int) {
        (pages[position] as? ScrollToTopInterface)?.scrollFragmentToTop()
    }
}
