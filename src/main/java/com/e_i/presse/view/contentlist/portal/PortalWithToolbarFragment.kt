/*
 * Shows a portal content list under a toolbar that carries a back button, a title label, an
 * optional skin icon and a right button that adds or removes the current menu's keyword in the
 * user's My News page. After the parent view is created, the toolbar and the explanation text are
 * looked up, and two view model streams are observed: the portal specification and the
 * added-to-My-News state. Both streams feed setAddToMyNewsButton, so the right button can only
 * become visible once the state has emitted and the specification says the portal is bookmarkable.
 * A click on the right button edits a copy of the My News blocks and hands a new ScreenLayout back
 * to the view model.
 */
package com.e_i.presse.view.contentlist.portal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.view.common.CustomToolbar

class PortalWithToolbarFragment : PortalFragment(), CustomToolbar.Listener {

    /**
     * The layout must contain custom_toolbar and star_explanation_textview, which onCreateView
     * looks up by id.
     */
    override fun getFragmentLayout(): Int = R.layout.fragment_content_list_with_toolbar

    private var toolbar: CustomToolbar? = null

    private var readLaterExplanation: TextView? = null

    /**
     * Set only by a tap on the explanation; from then on setAddToMyNewsButton keeps the
     * explanation hidden for the life of this fragment instance, however often it runs.
     */
    private var userHasDismissedReadLaterExplanation = false

    /**
     * This stays null until the view model emits. While it is null, the right button stays hidden.
     * It is read when the portal specification or this state emits.
     */
    private var isAddedToMyNews: Boolean? = null

    // The "Voir tout" menu has no title of its own to show
    private val menuTitle: String?
        get() = if (menu?.title != null && menu?.title != "Voir tout") menu?.title else null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            toolbar = view.findViewById(R.id.custom_toolbar)
            readLaterExplanation = view.findViewById(R.id.star_explanation_textview)

            toolbar?.listener = this
            // Hidden until setAddToMyNewsButton has enough data; INVISIBLE keeps the button's
            // space in the toolbar.
            toolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
            // Passes the toolbar height as the refresh spinner's start offset, keeping its current
            // end offset.
            toolbar?.let { toolbar ->
                swipeRefreshLayout.setProgressViewOffset(
                    false,
                    toolbar.height,
                    swipeRefreshLayout.progressViewEndOffset
                )
            }

            readLaterExplanation?.setOnClickListener {
                userHasDismissedReadLaterExplanation = true
                readLaterExplanation?.visibility = View.GONE
            }
        }
        return view
    }

    override fun onDestroyView() {
        // Detaching the listener stops the toolbar from calling back into this fragment once its
        // view is gone, and dropping the reference releases the view.
        toolbar?.listener = null
        toolbar = null
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission may set the skin icon on the title label; a null spec or missing skin
        // leaves the label as it is.
        viewModel?.portalSpecificationLiveData?.observe(viewLifecycleOwner) {
            it?.skinKey?.let { skinKey ->
                context?.let { context ->
                    SkinThemeHelper.getSkin(skinKey, context)?.let {
                        toolbar?.setLabelDrawableLeft(it.pictoUrl, 16, 8, 0)
                    }
                }
            }
            // The two observers can emit in either order, so each one checks what the other has
            // stored, and whichever emits last draws the button.
            if (it?.isBookmarkable == true)
                setAddToMyNewsButton(isAddedToMyNews)
        }
        viewModel?.isAddedToMyNews()?.observe(viewLifecycleOwner) {
            isAddedToMyNews = it
            if (viewModel?.portalSpecificationLiveData?.value?.isBookmarkable == true)
                setAddToMyNewsButton(it)
        }
    }

    override fun setPortalTitle(portalTitle: String) {
        toolbar?.setLabelText(portalTitle)
    }

    private fun setAddToMyNewsButton(isAddedToMyNews: Boolean?) {
        val context: Context? = context
        val title = menuTitle
        // Any missing piece hides both the button and the explanation; for example a menu titled
        // "Voir tout" gives a null menuTitle and so no button.
        if (title.isNullOrEmpty() || !ApplicationData.isMyNewsScreenActivated() || context == null
            || isAddedToMyNews == null
        ) {
            toolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
            readLaterExplanation?.visibility = View.GONE
        } else {
            toolbar?.setToolbarRightButtonImageWithoutDescription(
                ContextCompat.getDrawable(
                    context,
                    if (isAddedToMyNews) R.drawable.ic_read_later_on else R.drawable.ic_read_later_off
                )
            )
            toolbar?.setToolbarRightButtonVisibility(View.VISIBLE)
            // The explanation's current text is used as the format pattern and menuTitle is filled
            // into it.
            if (SessionData.isFirstLaunch() && ApplicationData.isMyNewsScreenActivated() && !userHasDismissedReadLaterExplanation) {
                readLaterExplanation?.text?.let {
                    readLaterExplanation?.text = String.format(it.toString(), menuTitle)
                }
                readLaterExplanation?.visibility = View.VISIBLE
            } else
                readLaterExplanation?.visibility = View.GONE
        }
    }

    /**
     * Forwarded unchanged to the parent's listener.
     */
    override fun userHasClickedOnBackButton() {
        listener?.userHasClickedOnBackButton()
    }

    /**
     * Acts only when the view model's menu is a MenuListContent; other menus make the click do
     * nothing. The icon is switched here directly, without waiting for the added-to-My-News state
     * to emit again.
     */
    override fun userHasClickedOnRightButton() {
        viewModel?.let { vm ->
            context?.let { ctx ->
                vm.menu?.let { menu ->
                    if (menu is MenuListContent) {
                        val menuTitle = menu.title
                        val tag = KeywordBlockLayout(
                            menuTitle,
                            menu.keyword,
                            ApplicationData.getNumberOfContentsPerPage(),
                            BlockModel.SIMPLE_LIST
                        )
                        // Works on a copy so the view model's page is replaced, not edited in
                        // place; with no page yet the list starts empty.
                        val blocks: MutableList<BlockLayoutBase> = vm.myNewsPage?.blocks?.toMutableList() ?: mutableListOf()
                        // Blocks are matched by relativeUrl, so an existing keyword block counts
                        // as the same entry as the tag just built; only the first match is
                        // removed.
                        val keywordBlock = blocks.filterIsInstance<KeywordBlockLayout>().find { it.relativeUrl == tag.relativeUrl }
                        if (keywordBlock != null) {
                            blocks.remove(keywordBlock)
                            toolbar?.setToolbarRightButtonImageWithoutDescription(
                                ContextCompat.getDrawable(
                                    ctx,
                                    R.drawable.ic_read_later_off
                                )
                            )
                            Toast.makeText(
                                ctx,
                                String.format(
                                    getString(R.string.content_list_message_preferredtag_remove),
                                    menuTitle
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            blocks.add(tag)
                            toolbar?.setToolbarRightButtonImageWithoutDescription(
                                ContextCompat.getDrawable(
                                    ctx,
                                    R.drawable.ic_read_later_on
                                )
                            )
                            Toast.makeText(
                                ctx,
                                String.format(
                                    getString(R.string.content_list_message_preferredtag_add),
                                    menuTitle
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // The whole edited block list replaces the My News page in a single call.
                        vm.setNewMyNewsPage(ScreenLayout(blocks))
                    }
                }
            }
        }
    }

    override fun userHasClickedOnToolbar() {
        // A tap on the toolbar scrolls the list back to its first item.
        recyclerView?.smoothScrollToPosition(0)
    }
}
