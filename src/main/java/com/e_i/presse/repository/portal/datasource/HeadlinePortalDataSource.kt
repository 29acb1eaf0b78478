/*
 * Builds the item list for the headline portal by filling in the per-block hooks of
 * PortalDataSourceBase. Ads carry portal-position targeting, and the very first block never gets
 * picto links. A pinned content, or else the promoted skin, is pinned at the top, and block 2 may
 * get a video player section. The nested Factory holds the configuration and builds a new data
 * source on each createDataSource call, so any state lives in only one instance.
 */
package com.e_i.presse.repository.portal.datasource

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.SkinRepository
import com.e_i.presse.repository.portal.PortalRepository
import com.e_i.presse.repository.portal.items.AdPartnerAdItem
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.DigitekaItem
import com.e_i.presse.repository.portal.items.DigitekaTitleItem
import com.e_i.presse.repository.portal.items.GamAdItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.PromotionItem

class HeadlinePortalDataSource private constructor(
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
		/**
		 * isUserAuthenticated and appExecutors are handed to the base Factory rather than kept as
		 * properties here, so this call reads them back from it.
		 */
		override fun createDataSource(): ItemKeyedDataSourceBase<PageData, PortalItemBase, Portal> = HeadlinePortalDataSource(
			portalRepository, skinRepository, shouldGamAdsBeDisplayed, shouldPartnerAdsBeDisplayed, isUserAuthenticated, isUserSubscribed, menu, appExecutors
		)
	}

	override fun addGamAdItem(items: MutableList<PortalItemBase>, gamAdIndex: Int, portal: Portal) {
		// Targeting is derived from the ad's index and the portal, with no null case, so an ad
		// item is always appended.
		items.add(GamAdItem(
			GamAdLoader.getAdTargetingForPositionInPortal(gamAdIndex, portal)
		))
	}

	override fun addPartnerAdItem(items: MutableList<PortalItemBase>, index: Int) {
		items.add(AdPartnerAdItem(index))
	}

	/**
	 * Index 0 returns false and every later index returns true, whether or not a menu exists.
	 */
	override fun canAddPictoLinks(globalBlockIndex: Int): Boolean = globalBlockIndex != 0

	override fun injectPinnedItems(items: MutableList<PortalItemBase>, portal: Portal, skin: Skin?) {
		// A pinned content takes precedence over the promoted skin
		if (portal.pinnedContent != null) {
			items.add(ContentItem(null, type = ContentItem.ContentItemType.PINNED, content = portal.pinnedContent))
		} else {
			// With no pinned content and no promoted skin, nothing is pinned at all.
			skinRepository.promotedSkin?.let { promotedSkin ->
				items.add(PromotionItem(promotedSkin.key, promotedSkin.shortTitle, promotedSkin.promotion.countDownEndDate))
			}
		}
	}

	override fun injectSpecificItems(items: MutableList<PortalItemBase>, blockIndex: Int, portal: Portal) {
		// Only block index 2, and only while the application flag allows the player, gets the
		// title item followed by the player item for the portal's URL, in that order.
		if (blockIndex == 2 && ApplicationData.shouldDigitekaSmartPlayerBeDisplayed()) {
			items.add(DigitekaTitleItem())
			items.add(DigitekaItem(portal.url))
		}
	}
}
