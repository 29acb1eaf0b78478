/*
 * Shows the paged contents about one entity in a layout with a custom toolbar labelled with the
 * entity's label. The entity and the tracking properties must be set before the view model is
 * created, since its Factory takes them then. With no entity, checkIfUserShouldBeSentBack makes
 * the activity go back. The fragment is the toolbar's listener between onCreateView and
 * onDestroyView: a tap on the toolbar scrolls the list to the top and its back button goes back.
 */
package com.e_i.presse.view.contentlist.entity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.view.common.CustomToolbar
import com.e_i.presse.view.contentlist.ContentListFragmentBase

/**
 * The contents about an entity, under a toolbar titled with its label. The subclasses are the page
 * of an entity with its card and the one of an entity without.
 */
abstract class ContentListByEntityFragment : ContentListFragmentBase<ContentListByEntityFragmentViewModel>(), CustomToolbar.Listener {

    /**
     * Read when the view model is created and when the toolbar is labelled; a null entity sends
     * the user back.
     */
    var entity: Entity? = null
    var trackingProperties: HashMap<String, String>? = null

    private var toolbar: CustomToolbar? = null

    override fun getFragmentLayout() = R.layout.fragment_content_list_with_toolbar

    override fun createViewModel(): ContentListByEntityFragmentViewModel =
        ViewModelProvider(this, ContentListByEntityFragmentViewModel.Factory(BaseApplication.getApplication(), entity, trackingProperties))
            .get(ContentListByEntityFragmentViewModel::class.java)

    override fun checkIfUserShouldBeSentBack() {
        if (entity == null) listener?.userHasClickedOnBackButton()
    }

    override fun tagContentOpening(contentLight: ContentLight?) {
        // These openings are tagged with no content type.
        viewModel?.tagContentOpening(contentLight, null)
    }

    override fun userHasClickedOnLink(link: String?) {
        // A null link is dropped instead of being passed to the activity.
        if (link != null) listener?.userHasClickedOnLink(link)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        toolbar = view?.findViewById(R.id.custom_toolbar)
        toolbar?.listener = this
        toolbar?.labelText = entity?.label
        // INVISIBLE, unlike GONE, keeps the right button's space in the toolbar while hiding it.
        toolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
        return view
    }

    override fun onDestroyView() {
        // Unhooking the listener and dropping the toolbar keep the destroyed view from calling
        // back into the fragment or being held by it.
        toolbar?.listener = null
        toolbar = null
        super.onDestroyView()
    }

    override fun userHasClickedOnToolbar() {
        scrollFragmentToTop()
    }

    /**
     * The right button is hidden in onCreateView, so its clicks need no handling.
     */
    override fun userHasClickedOnRightButton() {}

    override fun userHasClickedOnBackButton() {
        listener?.userHasClickedOnBackButton()
    }
}
