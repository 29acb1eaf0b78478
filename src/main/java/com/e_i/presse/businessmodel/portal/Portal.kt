package com.e_i.presse.businessmodel.portal

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.portal.ad.AdElement
import com.e_i.presse.businessmodel.portal.block.Block
import com.e_i.presse.core.datasource.ListWithTotalSize

/**
 * Objet métier %Portal (une ressource technique unique au sein de l'API).
 */
class Portal(
    /** l'URL */
    val url: String,
    /** le titre de l'onglet  */
    val title: String?,
    /** clé du skin  */
    val skinKey: String?,
    /** vrai si la page doit être prise comme évènement (à indiquer en metaCat ATInternet)  */
    val isEventPortal: Boolean,
    /** vrai si la liste des blocs doit être traité comme une liste simple de contenus  */
    val isSimpleList: Boolean,
    /** vrai si la page peut être enregistrée en bookmarks  */
    val isBookmarkable: Boolean,
    /** le code de l'édition  */
    val editionCode: String?,
    /** l'ensemble des blocs  */
    blocks: List<Block>,
    /** les widgets publicitaires à placer sur cette page (hors chaines le cas échéant)  */
    val adElements: List<AdElement>?,
    /** vrai si les widgets publicitaires peuvent étre affichés sur cette page  */
    val displayAdElement: Boolean,
    /** autres informations de ciblage publicitaires (DFP)  */
    val targeting: DfpTargeting?,
    /** contenus du blocAutoRedac  */
    val autoPromotionModules: List<BlocAutoRedacContent>?,
    /** contenu épinglé  */
    val pinnedContent: ContentLight?,
    /** vrai pour lancer l'animation de promotion du kiosque  */
    val displayKioskPromotion: Boolean,
    /** vrai pour lancer l'animation de promotion de Lälibrä  */
    val displayLibraPromotion: Boolean,
    /** vrai si une nouvelle page existe  */
    val hasNextPage: Boolean,
    /** les éléments additionnels pour Piano Analytics le cas échéant  */
    val pianoAnalyticProperties: PianoAnalyticProperties
) : ListWithTotalSize<Block>(blocks, blocks.size) {
    /**
     * The total size handed to ListWithTotalSize is always blocks.size, so it counts only the
     * blocks held here. Whether more blocks exist is carried by hasNextPage alone.
     */
    companion object {
        /**
         * Changing this value stops previously serialized Portal instances from deserializing.
         */
        private const val serialVersionUID = -6034622454692668214L
    }
}
