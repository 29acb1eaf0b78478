package com.e_i.presse.view.contentlist.portal

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.helpers.suggestion.UserPath
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.PromotionItem
import com.e_i.presse.view.onboarding.OnBoardingActivity

class HeadlinePortalFragment :
    PortalFragmentBase<HeadlinePortalFragmentViewModel, HeadlinePortalAdapter, HeadlinePortalFragment.Listener>(),
    HeadlinePortalAdapter.Listener {

    /**
     * Détermine si le contenu épinglé a ou non déjà été marqué comme visible pour l'item courant
     * ou non.
     */
    private var pinnedContentWasTagged: Boolean = false

    override fun createAdapter(gamLoaderHelper: GamAdLoader, provider: PortalAdapterBase.Provider): HeadlinePortalAdapter {
        // Ajout du titre qui s'affiche en tant qu'en-tête de liste du bloc Vidéos Digiteka :
        return HeadlinePortalAdapter(
            digitekaBlockTitle = context?.getString(R.string.contentblock_label_digiteka) ?: DIGITEKA_TITLE_DEFAULT,
            gamLoaderHelper, provider, this
        )
    }

    override fun createViewModel(): HeadlinePortalFragmentViewModel {
        val application = BaseApplication.getApplication()
        val viewModelFactory = HeadlinePortalFragmentViewModel.Factory(application)
        return ViewModelProvider(this, viewModelFactory).get(HeadlinePortalFragmentViewModel::class.java)
    }

    override fun contentHasBeenClicked(
        content: ContentLight?,
        contentList: List<ContentLight>?,
        item: PortalItemBase?,
        subItem: ContentItem?
    ) {
        if (content == null) return
        // Only clicks on the pinned item are tagged. A null content is ignored before that check.
        if (item is ContentItem && item.itemType == ContentItem.ContentItemType.PINNED) {
            viewModel?.tagPinnedContentOpening(content.title, content.url)
        }
    }

    override fun userHasClickedOnPromotion(position: Int) {
        // The position comes from adapterPosition. Items not yet loaded in the paged list can come
        // back as null.
        val item = viewModel?.pagedList?.value?.getOrNull(position)
        // A null item passes this check, which is why skinKey is read with a safe call and then
        // tested for null.
        if (item !is PromotionItem?) return
        val skinKey = item?.skinKey
        if (skinKey != null) {
            listener?.userHasClickedOnGoToPortal(skinKey)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        pinnedContentWasTagged = false
    }

    override fun onScrollChange() {
        // Cas où l'utilisateur scrolle la liste : si le contenu épinglé a déjà été marqué comme
        // visualisé, alors on ne fait rien.
        if (pinnedContentWasTagged) return
        // Sinon il faut déterminer s'il y a un contenu épinglé :
        getPinnedContent()?.let {
            // S'il y en a un, on regarde si l'utilisateur a désormais ce contenu en pleine vue :
            if (recyclerView?.layoutManager is LinearLayoutManager) {
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                // Only list position 0 is checked, so the pinned content counts as seen once the
                // first item is completely visible.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    viewModel?.tagDisplayOfPinnedContent(it.title, it.url)
                    // From here on, scrolling tags nothing more until a refresh or a visibility
                    // change resets the flag.
                    pinnedContentWasTagged = true
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // L'utilisateur vient (potentiellement de nouveau) de rendre cet écran visible.
            // Si l'on a une cellule épinglé, alors il faut déterminer si elle a été affichée ou non
            // en contexte de pleine vue.
            getPinnedContent()?.let {
                if (recyclerView?.layoutManager is LinearLayoutManager) {
                    val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    // Each time the screen becomes visible with the first item fully shown, the
                    // display is tagged again. Otherwise the flag is cleared so a later scroll can
                    // tag it.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        viewModel?.tagDisplayOfPinnedContent(it.title, it.url)
                        pinnedContentWasTagged = true
                    } else pinnedContentWasTagged = false
                } else pinnedContentWasTagged = false
            }
        }
    }

    override fun setPortalTitle(portalTitle: String) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The event is checked before visibility. Reading it while the screen is hidden starts no
        // onboarding.
        viewModel?.shouldDisplayOnBoarding?.observe(viewLifecycleOwner, { event ->
            if (event == null || event.contentIfNotHandled != true) return@observe

            // Affichage de l'onBoarding si l'écran est visible :
            if (userVisibleHint) startActivity(Intent(activity, OnBoardingActivity::class.java))
        })
        // Layouts are refreshed only while this page is the visible one.
        if (userVisibleHint) {
            viewModel?.refreshLayouts()
        }
        setUserPath(UserPath.HEADLINE)
    }

    private fun getPinnedContent(): ContentLight? {
        // Returns the first pinned content among the items loaded so far, or null when none is
        // loaded.
        return viewModel?.pagedList?.value?.filterIsInstance<ContentItem>()
            ?.firstOrNull { it.itemType == ContentItem.ContentItemType.PINNED }?.content
    }

    interface Listener: PortalFragmentBase.Listener {
        /**
         * Lorsque l'utilisateur a cliqué sur un bloc de promotion.
         * @param skinKey La clé identifiant la portion de la liste portail à afficher ensuite.
         */
        fun userHasClickedOnGoToPortal(skinKey: String)
    }

    companion object {
        private const val DIGITEKA_TITLE_DEFAULT = "Nos dernières vidéos"
    }
}
