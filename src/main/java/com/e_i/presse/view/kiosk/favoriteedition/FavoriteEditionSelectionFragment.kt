/*
 * Lists the distinct editions found in the kiosk's dated editions as radio buttons and checks the
 * current favourite. A new choice is stored in the favourite repository and the listener is asked
 * to go back. The current code comes from editionCode, else from the stored favourite, else an
 * empty string. The buttons are built only from a final repository result, which is also the only
 * thing that hides the loading view. The radio group and loading view references are held only
 * between onCreateView and onDestroyView.
 */
package com.e_i.presse.view.kiosk.favoriteedition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener

/**
 * Choice of the favourite edition among the editions of the kiosk catalogue. The choice is stored and the
 * screen closes.
 */
class FavoriteEditionSelectionFragment : FragmentBase<FragmentBaseListener>() {

    /** Opened from the settings rather than from the catalogue. */
    @JvmField
    var fromMenu: Boolean = false

    /** Code of the current favourite edition, as the catalogue knows it. */
    @JvmField
    var editionCode: String? = null

    private var radioGroup: RadioGroup? = null
    private var loadingView: View? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_favorite_edition_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        radioGroup = view?.findViewById(R.id.edition_radiogroup)
        loadingView = view?.findViewById(R.id.loading_view)
        view?.findViewById<View>(R.id.back_button)?.setOnClickListener { listener?.userHasClickedOnBackButton() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = BaseApplication.getApplication()
        val favoriteRepository = application.favoriteEditionRepository
        // Fallback order: the code passed in, then the code of the stored favourite, then an empty
        // string.
        val currentCode = editionCode ?: favoriteRepository.favoriteEditionValue?.code ?: ""
        // Results that are not final are ignored; only a final one hides the loading view and
        // builds the buttons.
        application.newsPaperRepository.getDatedEditions(currentCode, "").observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null && resource.isFinal) {
                loadingView?.visibility = View.GONE
                // Editions from all universes are flattened and deduplicated with Edition.equals,
                // so equal editions listed in several universes give a single button; a missing
                // result gives an empty list.
                val editions = resource.data?.universeMap?.values?.flatten()?.map { it.edition }?.distinct() ?: emptyList()
                showEditions(editions, currentCode)
            }
        })
        AnalyticsHelper.tagFavoriteEditionSelectionScreenView()
    }

    override fun onDestroyView() {
        radioGroup = null
        loadingView = null
        super.onDestroyView()
    }

    private fun showEditions(editions: List<Edition>, currentCode: String) {
        val group = radioGroup ?: return
        // The listener is removed first, so that checking the current favourite while building is
        // not taken as a user choice; each final result rebuilds all the buttons.
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        editions.forEachIndexed { index, edition ->
            group.addView(RadioButton(group.context).apply {
                // Generated ids let the RadioGroup keep a single button checked; the tag holds the
                // index into editions, which is read back on selection.
                id = View.generateViewId()
                text = edition.label
                tag = index
                isChecked = edition.code == currentCode
            })
        }
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            val index = radioGroup.findViewById<View>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
            BaseApplication.getApplication().favoriteEditionRepository.setFavoriteEdition(editions[index])
            // Storing and closing happen together, so one tap both saves the choice and leaves the
            // screen.
            listener?.userHasClickedOnBackButton()
        }
    }
}
