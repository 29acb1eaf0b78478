/*
 * Shows the read-later list on a swipe-refresh screen. onCreateView inflates through the base
 * class and wires the adapter, the toolbar and two buttons to this fragment. onViewCreated then
 * gets the view model and observes its LiveData: the current user toggles the connection prompt
 * and forces a refresh, user actions toggle the explanation banner, the list feeds the adapter,
 * and load state goes to InitialLoadStateObserver. Clicks reported by the adapter are resolved
 * against the view model's current list and passed up to the Listener.
 */
package com.e_i.presse.view.readlater

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.suggestion.UserPath
import com.e_i.presse.view.SwipeRefreshFragmentBase
import com.e_i.presse.view.common.CustomToolbar
import com.e_i.presse.view.contentlist.ContentListFragmentListener

class ReadLaterFragment : SwipeRefreshFragmentBase<ReadLaterFragment.Listener>(), CustomToolbar.Listener, ReadLaterAdapter.Listener, View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var toolbar: CustomToolbar? = null

    private var connexionMessageView: View? = null
    private var connectionButton: TextView? = null

    private var explanationGroup: View? = null
    private var validateButton: TextView? = null

    private var adapter: ReadLaterAdapter? = null

    private var viewModel: ReadLaterViewModel? = null

    /**
     * Sent with the next screen-view tag and then set to null, so later tags send none.
     */
    var trackingProperties: Map<String, String>? = emptyMap()

    override fun getFragmentLayout() = R.layout.fragment_read_later_list
    override fun getSwipeRefreshLayout() = R.id.content_list_swiperefreshlayout
    override fun getLoadingView() = R.id.loading_view
    override fun getNoDataView() = R.id.no_data_view
    override fun getNetworkErrorView() = R.id.no_network_view


    /**
     * Tags the screen only while userVisibleHint is true.
     */
    override fun handleAnalyticsTag() {
        if (userVisibleHint) {
            viewModel?.tagScreenView(trackingProperties)
            trackingProperties = null
        }
    }

    /**
     * Dispatches on the view id. The connection button records an analytics click and then asks
     * the host to handle sign-in; the ok button reports to the view model that the explanation was
     * dismissed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.connection_button -> {
                AnalyticsHelper.tagClickOnConnectionInReadLaterList()
                listener?.userHasClickedOnConnexionMessage()
            }
            R.id.ok_button -> {
                viewModel?.userHasDismissedExplanation()
            }
        }

    }

    /**
     * The base class inflates the layout, so views can only be looked up once it returns. The
     * adapter reports clicks back to this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Initialize views and adapter
        rootView?.apply {
            adapter = ReadLaterAdapter(this@ReadLaterFragment)

            recyclerView = findViewById(R.id.content_list_recyclerview)
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = LinearLayoutManager(this@ReadLaterFragment.context)

            toolbar = findViewById(R.id.custom_toolbar)
            toolbar?.setLabelText(this@ReadLaterFragment.getString(R.string.menu_label_alireplustard))
            toolbar?.setListener(this@ReadLaterFragment)

            connexionMessageView = findViewById(R.id.read_later_connection_group)
            connectionButton = findViewById(R.id.connection_button)
            connectionButton?.setOnClickListener(this@ReadLaterFragment)

            explanationGroup = findViewById(R.id.read_later_explanation_group)
            validateButton = findViewById(R.id.ok_button)
            validateButton?.setOnClickListener(this@ReadLaterFragment)
        }

        // userPath is passed along with every content click in userHasClickedOnItem.
        userPath = UserPath.LIST

        return rootView
    }

    /**
     * Listeners are detached and view references cleared before the base teardown, so the fragment
     * holds no views until the next onCreateView.
     */
    override fun onDestroyView() {
        toolbar?.setListener(null)
        connexionMessageView?.setOnClickListener(null)
        explanationGroup?.setOnClickListener(null)
        connectionButton?.setOnClickListener(null)
        validateButton?.setOnClickListener(null)

        adapter = null

        toolbar = null
        recyclerView = null
        connexionMessageView = null
        explanationGroup = null
        connectionButton = null
        validateButton = null

        super.onDestroyView()
    }

    /**
     * A swipe always forces a refresh.
     */
    override fun onRefresh() {
        viewModel?.refresh(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize view model
        val factory = ReadLaterViewModel.Factory(BaseApplication.getApplication())
        // The provider is scoped to this fragment, so the same view model is returned when the
        // view is recreated.
        viewModel = ViewModelProvider(this, factory)[ReadLaterViewModel::class.java]
        // A null user shows the connection prompt. Every user emission forces a refresh, so the
        // list follows sign-in and sign-out.
        viewModel?.currentUserLiveData?.observe(viewLifecycleOwner, Observer { user ->
            connexionMessageView?.visibility = if (user != null) View.GONE else View.VISIBLE

            viewModel?.refresh(true)
        })
        // Null values are ignored, so the banner keeps its last visibility.
        viewModel?.userActionsLiveData?.observe(viewLifecycleOwner, Observer { actions ->
            if (actions != null) {
                explanationGroup?.visibility = if (actions.hasUserDismissedReadLaterDescription) View.GONE else View.VISIBLE
            }
        })
        // Null lists are ignored and the adapter keeps showing its last submitted list.
        viewModel?.readLaterListLiveData?.observe(viewLifecycleOwner, Observer { readLaterList ->
            if (readLaterList != null) {
                adapter?.submitList(readLaterList)
            }
        })
        viewModel?.initialLoadStateLiveData?.observe(viewLifecycleOwner, InitialLoadStateObserver())

        // Runs on every view creation. If the user LiveData already holds a value, its observer
        // also calls refresh(true) once the view lifecycle is started.
        viewModel?.refresh(false)
    }

    /**
     * Adds the connection-prompt callback to the content-list callbacks the host must handle.
     */
    interface Listener : ContentListFragmentListener {

        /**
         * Called when the user has clicked on connexion message.
         */
        fun userHasClickedOnConnexionMessage()
    }

    override fun userHasClickedOnBackButton() {
        listener?.userHasClickedOnBackButton()
    }

    override fun userHasClickedOnRightButton() {
        // Do nothing here
    }

    /**
     * A tap on the toolbar scrolls the list back to the top.
     */
    override fun userHasClickedOnToolbar() {
        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * A position outside the current list's indices, or a null list, is ignored. Otherwise the
     * item goes to the host and the click is tagged with its selected state.
     */
    override fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean) {
        val readLaterList = viewModel?.readLaterListLiveData?.value
        if ((readLaterList != null) && (position in readLaterList.indices)) {
            val readLaterItem = readLaterList[position]

            listener?.userHasClickedOnReadLaterButton(readLaterItem)

            viewModel?.tagClickOnReadLaterButton(readLaterItem, isSelected)
        }
    }

    /**
     * Passes the whole current list with the position and userPath rather than a single item.
     * Nothing happens while the list value is null.
     */
    override fun userHasClickedOnItem(position: Int) {
        val readLaterList = viewModel?.readLaterListLiveData?.value
        if (readLaterList != null) {
            listener?.userHasClickedOnContent(readLaterList, position, userPath)
        }
    }
}
