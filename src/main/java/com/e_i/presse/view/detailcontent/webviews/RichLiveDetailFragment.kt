/*
 * Shows a live rich-content item in a web view and turns clicks on custom links into native
 * actions. hasHandledLink reads the link authority. Main-image and component links open a gallery
 * or free HTML through the listener straight away. Instant links instead store a key and index,
 * then ask the view model to reload, and the content observer replays that click once a fresh
 * RichLive arrives. Consent choices come from page JavaScript through ConsentModuleWebInterface
 * into the view model, and its script output is run back in the web view.
 */
package com.e_i.presse.view.detailcontent.webviews

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeHtmlComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeImagesComponent
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.ConsentModuleWebInterface

class RichLiveDetailFragment : WebContentDetailFragment<RichLiveDetailFragment.Listener,
        RichLiveDetailFragmentViewModel>(), ConsentModuleWebInterface.Listener {

    companion object {
        private const val MAIN_IMAGE_LINK_KEY = "mainImage"
        private const val INSTANT_LINK_KEY = "instant"
        private const val COMPONENT_LINK_KEY = "component"
        private const val SHOW_NOTICE_KEY = "showNotice"
    }

    /**
     * Set together by an instant link and cleared together after replay; the content observer acts
     * only while both are non-null.
     */
    private var pendingInstantKey: String? = null
    private var pendingComponentIndex: Int? = null

    var refreshListener: RefreshListener? = null

    interface RefreshListener {
        fun contentHasBeenUpdate(content: ContentBase)
    }

    interface Listener : RichContentDetailFragment.Listener

    /**
     * The provider is scoped to this fragment, so later calls return the same view model instead
     * of building a new one from the factory.
     */
    override fun createViewModel(): RichLiveDetailFragmentViewModel {
        val factory = RichLiveDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList,
                availableWidth, userPath, deviceIsTablet())
        return ViewModelProvider(this, factory).get(RichLiveDetailFragmentViewModel::class.java)
    }

    override fun shouldIncrementViewCount(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Content updates with no pending click are ignored here, and refreshListener is not
        // notified for them.
        viewModel?.contentLiveData?.observe(viewLifecycleOwner,  { content ->
            if (pendingInstantKey != null && pendingComponentIndex != null && content is RichLive) {
                // Notify that the content has been updated
                refreshListener?.contentHasBeenUpdate(content)

                // When the content is updated, we need to start the pending action
                content.instantList.getInstantByKey(pendingInstantKey!!)?.components?.getOrNull(
                    pendingComponentIndex!!
                )?.also { component ->
                    listener?.also {
                        when(component) {
                            is NativeImagesComponent -> it.userHasClickedOnGallery(content, component.images)
                            is NativeHtmlComponent -> it.userHasClickedOnFreeHtmlComponent(component.source)
                            else -> { /* Do Nothing */ }
                        }
                    }
                }

                // Set pending actions to null
                pendingInstantKey =  null
                pendingComponentIndex = null
            }
        })

        // Null or empty scripts are skipped so nothing is run in the page.
        viewModel?.consentJavaScriptLivaData?.observe(viewLifecycleOwner, {
            it?.takeIf { it.isNotEmpty() }?.also {
                executeJsFunction(it)
            }
        })
    }

    override fun hasHandledLink(uri: Uri?): Boolean {
        // Without a view model or content, the link is reported as not handled.
        val content = viewModel?.content as RichLive? ?: return false

        uri?.authority?.also { authority ->

            when {
                // Checks run top to bottom and the first match wins; the first three use contains,
                // so an authority that holds "mainImage" goes here even if it also holds another
                // key.
                authority.contains(MAIN_IMAGE_LINK_KEY) -> {
                    listener?.also {
                        it.userHasClickedOnGallery(content, content.images)
                    }
                    return true
                }

                authority.contains(INSTANT_LINK_KEY) -> {
                    // Example: path "/abc/x/3" splits to "", "abc", "x", "3"; dropping empties
                    // gives key "abc" and index 3, and the middle segment is not read.
                    uri.path?.split("/")
                        ?.filter { it.isNotEmpty() }
                        ?.let { params ->  
                            val instantKey = params.getOrNull(0)
                            val objIndex = params.getOrNull(2)?.toIntOrNull()

                            if (instantKey != null && objIndex != null) {
                                // Keeps the action to be executed. 
                                // The click handling will be done when the content will be refreshed.
                                pendingInstantKey = instantKey
                                pendingComponentIndex = objIndex
                                
                                // Reload the rich content
                                viewModel?.updateContent()
                            }
                        }
                }

                authority.contains(COMPONENT_LINK_KEY) -> {
                    // drop(1) strips the leading slash, so "/2" becomes index 2 into
                    // summaryComponents; a non-numeric or out-of-range index does nothing.
                    uri.path
                        ?.drop(1)
                        ?.toIntOrNull()
                        ?.let { index ->
                            content.summaryComponents.getOrNull(index)?.also { component ->
                            listener?.also {
                                when(component) {
                                    is NativeImagesComponent -> it.userHasClickedOnGallery(content, component.images)
                                    is NativeHtmlComponent -> it.userHasClickedOnFreeHtmlComponent(component.source)
                                    else -> { /* Do Nothing */ }
                                }
                                }
                            }
                    }

                    // Do never open the link this click should not occurs
                    // If the item is not found we have nothing to do
                    return true
                }

                // Unlike the keys above, this one needs an exact match.
                authority == SHOW_NOTICE_KEY -> {
                    listener?.userHasClickedOnConfidentialitySettings()
                    return true
                }
            }
        }

        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The settings below are applied after super builds the view; the safe calls skip them if
        // no web view exists.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Set Web View settings
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        // Registered under TAG so page scripts can call it, which leads to the two consent
        // callbacks at the end of this class.
        webView?.addJavascriptInterface(ConsentModuleWebInterface(this), ConsentModuleWebInterface.TAG)

        return view
    }

    override fun userHasClickedOnAuthorizeAll() {
        // The view model's resulting script comes back through the consent observer registered in
        // onActivityCreated.
        viewModel?.giveConsentToAll()
    }

    override fun userHasClickedOnAuthorizeExternalContent(
        purposeIds: List<String>,
        vendorIds: List<String>
    ) {
        // Only the given purpose and vendor ids are passed on, unlike the authorize-all path
        // above.
        viewModel?.giveConsentTo(purposeIds, vendorIds)
    }
}
