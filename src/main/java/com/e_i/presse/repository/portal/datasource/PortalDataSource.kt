/*
 * Builds the item list for a general portal, which may be an event portal or a simple content
 * list, through the same hooks of PortalDataSourceBase. The skin decides the pinned items: a menu
 * once its start date has passed and, for event portals, a promotion until its countdown ends.
 * Injecting the menu sets hasMenu, which canAddPictoLinks then reads to keep picto links out of
 * the first block. That check therefore reflects the menu only after injectPinnedItems has run on
 * the same instance.
 */
package com.e_i.presse.repository.portal.datasource

import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.portal.PortalRepository
import com.e_i.presse.repository.portal.items.AdPartnerAdItem
import com.e_i.presse.repository.portal.items.GamAdItem
import com.e_i.presse.repository.portal.items.MenuItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.PromotionItem

import java.util.Date

class PortalDataSource private constructor(
	portalRepository: PortalRepository,
	skinRepository: SkinRepository,
	shouldGamAdsBeDisplayed: Boolean,
	shouldPartnerAdsBeDisplayed: Boolean,
	isUserAuthenticated: Boolean,
	isUserSubscribed: Boolean,
	menu: MenuBase?,
	appExecutors: AppExecutors
) : PortalDataSourceBase(
	portalRepository,
	skinRepository,
	shouldGamAdsBeDisplayed,
	shouldPartnerAdsBeDisplayed,
	isUserAuthenticated,
	isUserSubscribed,
	menu,
	appExecutors
) {
	class Factory(
		private val portalRepository: PortalRepository,
		private val skinRepository: SkinRepository,
		private val shouldGamAdsBeDisplayed: Boolean,
		private val shouldPartnerAdsBeDisplayed: Boolean,
		isUserAuthenticated: Boolean,
		private val isUserSubscribed: Boolean,
		private val menu: MenuBase?,
		appExecutors: AppExecutors
	) : ItemKeyedDataSourceBase.Factory<PageData, PortalItemBase, Portal>(isUserAuthenticated, appExecutors) {
		override fun createDataSource(): ItemKeyedDataSourceBase<PageData, PortalItemBase, Portal> = PortalDataSource(
			portalRepository, skinRepository, shouldGamAdsBeDisplayed, shouldPartnerAdsBeDisplayed, isUserAuthenticated, isUserSubscribed, menu, appExecutors
		)
	}

	/**
	 * Set once a menu item is injected and never cleared on this instance.
	 */
	private var hasMenu = false

	override fun addGamAdItem(items: MutableList<PortalItemBase>, gamAdIndex: Int, portal: Portal) {
		// For a simple content list the list targeting may be null, and that ad slot is then
		// skipped; portal targeting always yields an item.
		if (isSimpleContentList) {
			GamAdLoader.getAdTargetingForPositionInList(portal.url, gamAdIndex, portal.targeting)?.let {
				items.add(GamAdItem(it))
			}
		} else {
			items.add(GamAdItem(
				GamAdLoader.getAdTargetingForPositionInPortal(gamAdIndex, portal)
			))
		}
	}

	override fun addPartnerAdItem(items: MutableList<PortalItemBase>, index: Int) {
		items.add(AdPartnerAdItem(index))
	}

	// The first block gets no picto links when a menu has been injected
	override fun canAddPictoLinks(globalBlockIndex: Int): Boolean = globalBlockIndex != 0 || !hasMenu

	override fun injectPinnedItems(items: MutableList<PortalItemBase>, portal: Portal, skin: Skin?) {
		skin?.run {
			// A missing start date counts as not started, because the comparison must be exactly
			// true.
			if (menu != null && (menuStartDate?.before(Date()) == true)) {
				items.add(MenuItem(key, menu))
				hasMenu = true
			}
		}
		if (isEventPortal) {
			// The promotion needs both an event portal and a countdown end strictly after the
			// current time.
			skin?.let { skin ->
				skin.countDownEndDate?.let { gameEndDate ->
					if (gameEndDate.after(Date())) {
						items.add(PromotionItem(skin.key, skin.shortTitle, skin.countDownEndDate))
					}
				}
			}
		}
	}

	/**
	 * Adds no block-specific items for this kind of portal.
	 */
	override fun injectSpecificItems(items: MutableList<PortalItemBase>, blockIndex: Int, portal: Portal) {

	}
}
