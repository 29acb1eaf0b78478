/*
 * Lets the user ask the billing helper to restore a store subscription, shows a loading view while
 * it runs and then the result's message or an error text. The screen also offers subscribe and
 * login buttons, hiding login when the user is already authenticated, and tags the settings screen
 * once the activity exists.
 */
package com.e_i.presse.view.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.webservice.purchase.PurchaseOrderDto

/**
 * Settings screen that restores a store subscription: the billing helper looks for one and the server validates it.
 */
class InAppPurchaseRestorationFragment : FragmentBase<InAppPurchaseRestorationFragment.Listener>() {

    /**
     * The restoration being observed, kept so a new attempt or the end of the view can remove its
     * observers.
     */
    private var restoration: LiveData<ResourceBase<PurchaseOrderDto>>? = null
    private var messageTextView: CustomTextView? = null
    private var loadingView: View? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_inapp_purchase_restoration_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            messageTextView = it.findViewById(R.id.message_textview)
            loadingView = it.findViewById(R.id.loading_view)
            it.findViewById<View>(R.id.back_button).setOnClickListener { listener?.userHasClickedOnBackButton() }
            it.findViewById<View>(R.id.restore_button).setOnClickListener { restore() }
            it.findViewById<View>(R.id.subscribe_button).setOnClickListener { listener?.userHasClickedOnSubscribeButton() }
            it.findViewById<View>(R.id.connection_button).apply {
                visibility = if (isUserAuthenticated) View.GONE else View.VISIBLE
                setOnClickListener {
                    AnalyticsHelper.tagClickOnConnectionInRestorePurchase()
                    listener?.userHasClickedOnConnectionButton(true)
                }
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AnalyticsHelper.tagInAppSettingsScreen()
    }

    override fun onDestroyView() {
        // Observers are removed before the view references are cleared, so a late result finds no
        // observer.
        restoration?.removeObservers(viewLifecycleOwner)
        messageTextView = null
        loadingView = null
        super.onDestroyView()
    }

    private fun restore() {
        // Drops the previous attempt's observer, so repeated taps show only the latest result.
        restoration?.removeObservers(viewLifecycleOwner)
        val liveData = BaseApplication.getApplication().billingHelper.restorePurchase()
        restoration = liveData
        loadingView?.visibility = View.VISIBLE
        liveData.observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null && resource.isFinal) {
                loadingView?.visibility = View.GONE
                // A success shows its message or nothing; an error shows its message or the
                // generic unknown-error text; any other final state shows the generic text.
                messageTextView?.text = when {
                    resource.isSuccess -> resource.data?.message ?: ""
                    resource is ResourceError -> resource.message ?: getString(R.string.common_error_unknow)
                    else -> getString(R.string.common_error_unknow)
                }
            }
        })
    }

    interface Listener : FragmentBaseListener {
        fun userHasClickedOnConnectionButton(fromRestorationInAppProcess: Boolean)
        fun userHasClickedOnSubscribeButton()
    }
}
