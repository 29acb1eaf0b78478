package com.e_i.presse.view.contentlist.portal

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.DigitekaItem
import com.e_i.presse.repository.portal.items.DigitekaTitleItem
import com.e_i.presse.repository.portal.items.GamAdItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.PromotionItem
import com.e_i.presse.repository.portal.items.TitleItem
import com.e_i.presse.view.contentlist.viewholder.DigitekaBlockViewHolder
import com.e_i.presse.view.contentlist.viewholder.GamAdViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.ContentCellPinnedViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.PromotionViewHolder
import com.e_i.presse.view.contentlist.viewholder.portal.TitleViewHolder

/**
 * Gestion de l'affichage d'une cellule de contenu épinglé, en plus de l'affichage
 * normal des cellules de la liste portail :
 */
class HeadlinePortalAdapter(
    private val digitekaBlockTitle: String,
    gamLoaderHelper: GamAdLoader,
    provider: PortalAdapterBase.Provider,
    listener: Listener
) : PortalAdapterBase<HeadlinePortalAdapter.Listener>(gamLoaderHelper, provider, listener) {

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: PortalItemBase) {
        when (holder) {
            is TitleViewHolder -> {
                when (item) {
                    is DigitekaTitleItem -> {
                        // On remplace les DigitekaTitleItem par un titre de type "TitleItem".
                        val titleItem = TitleItem(null, digitekaBlockTitle)
                        // The Digiteka title item is shown as a plain TitleItem carrying the title
                        // given to the adapter.
                        holder.bind(titleItem)
                    }
                    else -> {
                        // Cas d'un "vrai" titre : comportement par défaut.
                        super.bindViewHolder(holder, position, item)
                    }
                }
            }

            is ContentCellPinnedViewHolder -> {
                // A non-ContentItem landing in this holder is left unbound and gets no click
                // listener.
                if (item is ContentItem) {
                    // The second test only runs when a next item exists. For example, with
                    // itemCount 5 and position 4, 5 < 6 is true, so getItem(5) is never reached
                    // and the last cell keeps its separator.
                    holder.bindView(
                        item.content, historyStateHelper.getContentHistoryState(item.content),
                        // Si c'est le dernier item de la liste, ou que l'item suivant n'est pas un GamAdItem,
                        // alors il y a un séparateur à afficher en bas de la cellule.
                        putBottomMargin = (itemCount < position + 2) || (getItem(position + 1) !is GamAdItem)
                    )
                    holder.itemView.setOnClickListener {
                        // adapterPosition is read at click time, so it follows later moves. It can
                        // be RecyclerView.NO_POSITION once the holder is no longer bound.
                        listener.userHasClickedOnContent(holder.adapterPosition)
                    }
                }
            }

            is PromotionViewHolder -> {
                if ((item is PromotionItem)) {
                    holder.bind(item)
                    holder.itemView.setOnClickListener {
                        listener.userHasClickedOnPromotion(holder.adapterPosition)
                    }
                }
            }

            else -> {
                // Autres cas possibles : on n'a rien à gérer de plus dans la méthode de mise
                // à jour d'un ViewHolder.
                super.bindViewHolder(holder, position, item)
            }
        }
    }

    /**
     * Each type returned here must have a matching case in getViewHolder and bindViewHolder.
     * DigitekaTitleItem maps to a TitleViewHolder, which bindViewHolder then handles.
     */
    override fun getItemViewType(position: Int, item: PortalItemBase): Int {
        return when (item) {
            is PromotionItem -> { PROMOTION_TYPE }
            is ContentItem -> {
                if (item.itemType == ContentItem.ContentItemType.PINNED) PINNED_CONTENT_TYPE
                else super.getItemViewType(position, item)
            }
            is DigitekaTitleItem -> {  DIGITEKA_TITLE_TYPE }
            is DigitekaItem -> {  DIGITEKA_PLAYER_TYPE }
            // Cas des bannières GAM placées juste après un contenu épinglé : affichage
            // sans barre de séparation.
            is GamAdItem -> {
                // On vérifie que l'on n'est pas en haut de liste, que l'item
                // appelant a une position cohérente valide (supérieure à 0)...
                if (position > 0) {
                    // Guarded by position > 0, so this never reads index -1. A banner at the top
                    // keeps the default type.
                    val parentItem = getItem(position - 1)
                    // On va vérifier que l'item parent de GamAdItem est bien un
                    // item de type PINNED_CONTENT.
                    if ( parentItem is ContentItem &&
                        parentItem.itemType == ContentItem.ContentItemType.PINNED) {
                        // Le type de GamAdItem est identifié comme étant un item
                        // de type GAM_AD_NO_SEPARATOR.
                        GAM_AD_NO_SEPARATOR_TYPE
                    } else {
                        super.getItemViewType(position, item)
                    }
                } else {
                    super.getItemViewType(position, item)
                }
            }
            // Autres cas possibles : on n'a rien à gérer de plus.
            else -> super.getItemViewType(position, item)
        }
    }

    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // On utilise un ViewHolder spécifique dédié à la cellule de contenu épinglé.
            PINNED_CONTENT_TYPE -> ContentCellPinnedViewHolder.newInstance(parent, this)
            PROMOTION_TYPE -> PromotionViewHolder.newInstance(parent)
            // Ajout du ViewHolder pour le bloc Vidéos Digiteka.
            DIGITEKA_TITLE_TYPE -> TitleViewHolder.newInstance(parent)
            DIGITEKA_PLAYER_TYPE -> DigitekaBlockViewHolder.newInstance(parent)
            // GamAdNoSeparator
            GAM_AD_NO_SEPARATOR_TYPE -> GamAdViewHolder.newInstanceNoSeparator(parent)
            else -> super.getViewHolder(parent, viewType)
        }
    }

    /**
     * Adds the promotion click to the base listener. The position passed is the adapter position
     * at click time.
     */
    interface Listener: PortalAdapterListenerBase {
        /**
         * Lorsque l'utilisateur a cliqué sur un bloc de promotion.
         */
        fun userHasClickedOnPromotion(position: Int)
    }

    companion object {

        /**
         * Types de cellules spécifiques, en complément de ceux de la classe mère :
         */
        private const val PINNED_CONTENT_TYPE = 50
        /**
         * These values must stay distinct from every type the base class returns. Otherwise
         * getViewHolder would pick the wrong holder.
         */
        private const val PROMOTION_TYPE = 51
        private const val DIGITEKA_TITLE_TYPE = 52
        private const val DIGITEKA_PLAYER_TYPE = 53
        private const val GAM_AD_NO_SEPARATOR_TYPE = 54
    }
}
