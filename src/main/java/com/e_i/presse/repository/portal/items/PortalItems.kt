package com.e_i.presse.repository.portal.items

import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.helpers.dfpads.AdTargeting
import java.util.Date

class AdListItem(val skinKey: String?, val title: String?, val ads: List<GamAdItem>, val moreLink: Link?) : PortalItemBase()

/** A partner ad; index counts the partner ads of the list. */
class AdPartnerAdItem(val index: Int) : PortalItemBase()

class AutoPromoItem(val contents: List<BlocAutoRedacContent>) : PortalItemBase()

class CtaItem(val skinKey: String?, val title: String?, val description: String, val links: List<Link>) : PortalItemBase()

/** Contents shown side by side. */
class CustomItem(val skinKey: String?, val contentItems: List<ContentItem>) : PortalItemBase()

/** The Digiteka video player, for the portal at portalUrl. */
class DigitekaItem(val portalUrl: String?) : PortalItemBase()

class DigitekaTitleItem : PortalItemBase()

class EntityItem(val skinKey: String?, val title: String?, val backgroundImageUrl: String?, val entities: List<Entity>, val moreLink: Link?) : PortalItemBase()

class GalleryItem(val skinKey: String?, val contentItems: MutableList<ContentItem>) : PortalItemBase()

class GamAdItem(val targeting: AdTargeting) : PortalItemBase()

/** HTML shown in a web view; height in dp, null to fit its content. */
class HtmlItem(val skinKey: String?, val html: String, val height: Int?) : PortalItemBase()

class KioskPromoItem : PortalItemBase()

class LibraMemoriaItem(val editionRelativeBaseUrl: String) : PortalItemBase()

class MagazineItem(val skinKey: String?, val contentItems: MutableList<ContentItem>) : PortalItemBase()

/** A list of links under a pictogram each. */
open class PictoLinksItem(
    val skinKey: String?,
    val links: List<Link>,
    val blockModel: BlockModel?,
    blockIndex: Int = 0,
    blockTitle: String? = null
) : PortalItemBase() {
    val trackingDetail: String = trackingDetailOf(blockIndex, blockTitle)
}

/** The menu of a skin, shown as picto links. */
class MenuItem(skinKey: String?, menu: List<Link>) : PictoLinksItem(skinKey, menu, null)

class MoreLinkItem(val skinKey: String?, val link: Link, val blockModel: BlockModel?, val blockTitle: String?, blockIndex: Int) : PortalItemBase() {
    val trackingDetails: String = trackingDetailOf(blockIndex, blockTitle)
}

class PollItem(
    val skinKey: String?,
    val key: String,
    val headline: String,
    val title: String?,
    val isOpen: Boolean,
    val isProtected: Boolean,
    val canDisplayResults: Boolean,
    val moreLink: Link?,
    val options: List<PollBlock.PollOption>,
    val totalNumberOfVotes: Int,
    val isCompact: Boolean
) : PortalItemBase()

/** A skin's promotion, with its countdown when it has one. */
class PromotionItem(val skinKey: String?, val title: String?, val countDownEndDate: Date?) : PortalItemBase()

class RecordSetsItem(val title: String?, val subTitle: String?, val recordSetItems: List<RecordSetItem>) : PortalItemBase() {
    class RecordSetItem(val title: String?, val records: List<ContentItem>, val moreLink: Link?)
}

class TitleAltItem(val title: String, val subtitle: String? = null, val skinKey: String? = null, val blockModel: BlockModel? = null) : PortalItemBase()

class TitleItem(val skinKey: String? = null, val title: String, val blockModel: BlockModel? = null, val subtitle: String? = null) : PortalItemBase()
