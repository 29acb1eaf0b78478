/*
 * Shows a subscription offer screen and drives the purchase flow from it. onCreateView binds the
 * views and leaves the content hidden. onActivityCreated then gets the view model and observes its
 * LiveData. Product information fills the views, the product map and the theme colours. A
 * subscribe click first asks the view model to restore an existing purchase, and a -2 error from
 * that step launches the real purchase, whose result goes to the listener. Two flags record
 * whether a purchase was started and whether it was validated, and onBackPressed reads them. The
 * view callbacks rely on onCreateView having assigned the lateinit views before any observer
 * fires.
 */
package com.e_i.presse.view.purchase

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.businessmodel.purchase.ProductTheme
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.extensions._setUnderlinedTextAfterText
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.analytics.AppsFlyerAnalyticsHelper
import com.e_i.presse.helpers.notification.BatchHelper
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.common.MessageDialog
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * Fragment hosting the offer screen. It handles its own button clicks and receives product taps
 * from InAppProductInformationAdapter, then reports navigation to the host through Listener.
 */
class InAppPurchaseFragment :
        FragmentBase<InAppPurchaseFragment.Listener>(),
        View.OnClickListener,
        InAppProductInformationAdapter.Listener {

    /**
     * Assigned only in onActivityCreated. Every use goes through ?., so calls made before then do
     * nothing.
     */
    var viewModel: InAppPurchaseFragmentViewModel? = null

    @JvmField
    var purchaseOrigin: String = ""

    /**
     * Sent once with the screen tag in onActivityCreated and then set to null, so any later call
     * of that method tags the screen with null.
     */
    var trackingProperties: Map<String, String>? = emptyMap()

    /**
     * Set only when restoration answers -2 and the purchase is launched. onBackPressed compares it
     * with userHasValidatedSubscription.
     */
    private var userHasBeganSubscription: Boolean = false
    /**
     * Set when the purchase LiveData reports success. Pressing back after a started but
     * unvalidated purchase is reported as not completed.
     */
    private var userHasValidatedSubscription: Boolean = false

    /**
     * Root view and child views, all assigned in onCreateView. Touching them earlier throws
     * UninitializedPropertyAccessException, so the observers depend on that call order.
     */
    private lateinit var mainView: View
    private lateinit var backButton: ImageView
    private lateinit var imageView: ImageView
    private lateinit var loadingView: View
    private lateinit var subscribeButton: CustomTextView
    private lateinit var connectionTextView: CustomTextView
    private lateinit var titleTextView: CustomTextView
    private lateinit var subtitleTextView: CustomTextView
    private lateinit var descriptionTextView: CustomTextView
    private lateinit var promoteTextView: CustomTextView
    private lateinit var dateEndTextView: CustomTextView
    private lateinit var cancelMessageTextView: CustomTextView
    private lateinit var descriptionRecyclerView: RecyclerView
    /**
     * Shows one row per product. It gets its theme and products from the product-information
     * observer and reports taps back through userHasClickedOnProduct.
     */
    private lateinit var adapter: InAppProductInformationAdapter

    /**
     * Maps a ProductTheme to colours for the screen background, the text views and the promote
     * banner. Each step reuses the single color variable, which holds a resource id until
     * ContextCompat turns it into a colour value.
     */
    private fun handleTheme(theme: ProductTheme) {

        //Handle in app background
        var color = R.color.purchase_theme_white_background
        // color starts as the white background, which stays in place if the theme matches no
        // branch.
        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE -> color = R.color.purchase_theme_white_background
            ProductTheme.BLUE -> color = R.color.purchase_theme_blue_background
            ProductTheme.BLACK -> color = R.color.purchase_theme_black_background
            ProductTheme.GREEN -> color = R.color.purchase_theme_green_background
            ProductTheme.LUCK -> color = R.color.purchase_theme_luck_background
            ProductTheme.WINTER_SALES -> color = R.color.purchase_theme_wintersales_background
            ProductTheme.GIFT_CARD -> color = R.color.purchase_theme_giftcard_background
            ProductTheme.RED -> color = R.color.purchase_theme_red_background
            ProductTheme.SUMMER -> color = R.color.purchase_theme_summer_background
            ProductTheme.FLASH_SALES -> color = R.color.purchase_theme_flashsales_background
            ProductTheme.BACK_TO_SCHOOL -> color = R.color.purchase_theme_backtoschool_background
            ProductTheme.CHRISTMAS -> color = R.color.purchase_theme_christmas_background
        }
        // requireContext throws if the fragment is detached, so this must run while attached. Here
        // that holds because it is called from a view-lifecycle observer.
        mainView.setBackgroundColor(ContextCompat.getColor(requireContext(), color))

        // Light themes (WHITE_RED, WHITE_BLUE, BLUE, RED) get black text and every other theme
        // gets white. For example, GREEN gives invariant_white for the title.
        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE,
            ProductTheme.BLUE,
            ProductTheme.RED -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        titleTextView.setTextColor(ContextCompat.getColor(requireContext(), color))

        // Same light/dark split as the title, repeated for the subtitle. The description, end
        // date, connection and cancel-message texts below follow it too.
        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE,
            ProductTheme.BLUE,
            ProductTheme.RED -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        subtitleTextView.setTextColor(ContextCompat.getColor(requireContext(), color))

        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE,
            ProductTheme.BLUE,
            ProductTheme.RED -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        descriptionTextView.setTextColor(ContextCompat.getColor(requireContext(), color))

        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE,
            ProductTheme.BLUE,
            ProductTheme.RED -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        dateEndTextView.setTextColor(ContextCompat.getColor(requireContext(), color))

        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE,
            ProductTheme.BLUE,
            ProductTheme.RED -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        connectionTextView.setTextColor(ContextCompat.getColor(requireContext(), color))

        when (theme) {
            ProductTheme.WHITE_RED,
            ProductTheme.WHITE_BLUE,
            ProductTheme.BLUE,
            ProductTheme.RED -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        cancelMessageTextView.setTextColor(ContextCompat.getColor(requireContext(), color))

        // Background of the promote banner, one recommend colour per theme.
        when (theme) {
            ProductTheme.WHITE_RED -> color = R.color.purchase_theme_white_red_recommend_background
            ProductTheme.WHITE_BLUE -> color = R.color.purchase_theme_white_blue_recommend_background
            ProductTheme.BLUE -> color = R.color.purchase_theme_blue_recommend_background
            ProductTheme.BLACK -> color = R.color.purchase_theme_black_recommend_background
            ProductTheme.GREEN -> color = R.color.purchase_theme_green_recommend_background
            ProductTheme.LUCK -> color = R.color.purchase_theme_luck_recommend_background
            ProductTheme.WINTER_SALES -> color = R.color.purchase_theme_wintersales_recommend_background
            ProductTheme.GIFT_CARD -> color = R.color.purchase_theme_giftcard_recommend_background
            ProductTheme.RED -> color = R.color.purchase_theme_red_recommend_background
            ProductTheme.SUMMER -> color = R.color.purchase_theme_summer_recommend_background
            ProductTheme.BACK_TO_SCHOOL -> color = R.color.purchase_theme_backtoschool_recommend_background
            ProductTheme.FLASH_SALES -> color = R.color.purchase_theme_flashsales_recommend_background
            ProductTheme.CHRISTMAS -> color = R.color.purchase_theme_christmas_recommend_background
        }
        promoteTextView.setBackgroundColor(ContextCompat.getColor(requireContext(), color))

        // The promote text uses a different split from the other texts: BLACK, LUCK, SUMMER and
        // BACK_TO_SCHOOL get black, the rest white. So BLUE has a black title but white promote
        // text on its blue recommend banner.
        when (theme) {
            ProductTheme.BLACK,
            ProductTheme.LUCK,
            ProductTheme.SUMMER,
            ProductTheme.BACK_TO_SCHOOL -> {
                color = R.color.text_color_black
            }
            else -> {
                color = R.color.invariant_white
            }
        }
        promoteTextView.setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    /**
     * Layout id that the base class inflates when onCreateView calls super.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_subscription_layout
    }

    /**
     * Wires the view model and every LiveData observer. It runs after onCreateView, so all
     * lateinit views already exist here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val application: BaseApplication = BaseApplication.getApplication()
        // The factory passes purchaseOrigin into the view model, which is why the field must be
        // set before this point.
        val factory = InAppPurchaseFragmentViewModel.Factory(application, purchaseOrigin)
        // The provider is scoped to this fragment, so a view model already stored for it is reused
        // instead of built again.
        viewModel = ViewModelProvider(this, factory).get(InAppPurchaseFragmentViewModel::class.java)

        // The screen is tagged with the incoming properties, which are then dropped.
        AnalyticsHelper.tagInAppPurchaseScreen(trackingProperties)
        trackingProperties = null

        // Product information. Success fills the product map and the views. Error hides the
        // content, shows an alert and asks the host to go back.
        viewModel?.inAppProductsInformation?.observe(viewLifecycleOwner, Observer { inAppInformationProductResource ->
            inAppInformationProductResource?.let { resource ->
                if (resource.isSuccess) {
                    // The product map and the selection are updated only when the list is
                    // non-empty, so an empty or null list leaves productId as it was.
                    resource.data?.let { paymentInformationDto ->
                        viewModel?.let {
                            paymentInformationDto.products?.let { products ->
                                if (products.isNotEmpty()) {
                                    for (product: Product in products) {
                                        // The map is keyed by product id, so a duplicate id keeps
                                        // the last product with that id.
                                        it.productList?.put(product.id, product)
                                    }
                                    // The first product flagged selected becomes the current
                                    // productId and is tagged. If none is flagged, both get null.
                                    val selectedProduct = products.firstOrNull { product -> product.selected }
                                    val selectedProductId = selectedProduct?.id
                                    it.productId = selectedProductId
                                    it.tagProductDisplay(selectedProductId)
                                }
                            }
                        }

                        // The content container hidden in onCreateView is revealed only when a
                        // successful load arrives.
                        val nestedScrollView: View = mainView.findViewById(R.id.nested_scrollview)
                        nestedScrollView.visibility = View.VISIBLE

                        if (!paymentInformationDto.image.isNullOrEmpty()) {
                            imageView.visibility = View.VISIBLE
                            ImageLoadingUtils.loadImageFromUrl(imageView, paymentInformationDto.image, ImageView.ScaleType.FIT_CENTER)
                        } else {
                            imageView.visibility = View.GONE
                        }

                        titleTextView.text = paymentInformationDto.title
                        subtitleTextView.text = paymentInformationDto.subtitle
                        viewModel?.let {
                            // The subtitle, and the description list below, are expected to be
                            // non-null. The !! throws otherwise.
                            it.productSubtitle = paymentInformationDto.subtitle!!
                        }
                        val descriptionForTextView = StringBuilder()
                        for (description in paymentInformationDto.description!!) {
                            if (description != null && description.isNotEmpty()) {
                                descriptionForTextView.append("\u2022")
                                        .append(" ")
                                        .append(description)
                                        .append("\n")
                            }
                        }
                        descriptionTextView.text = descriptionForTextView.toString()
                        // With no end date a fixed label is shown. Otherwise the date, formatted
                        // by DateToStringUtils, is inserted into the inapp_label_end template with
                        // String.format.
                        if (paymentInformationDto.end == null) {
                            dateEndTextView.text = getString(R.string.inapp_label_end_light)
                        } else {
                            val formattedDate = String.format(getString(R.string.inapp_label_end), DateToStringUtils.getLightDateUtcFormat(paymentInformationDto.end))
                            dateEndTextView.text = formattedDate
                        }
                        // The promote banner takes space only when there is text for it.
                        if (paymentInformationDto.promoteText.isNullOrEmpty()) {
                            promoteTextView.visibility = View.GONE
                        } else {
                            promoteTextView.visibility = View.VISIBLE
                            promoteTextView.text = paymentInformationDto.promoteText
                        }

                        val segment1 = requireContext().resources.getString(R.string.common_action_haveaccount_seg1)
                        val segment2 = requireContext().resources.getString(R.string.common_action_haveaccount_seg2)
                        // Two string segments form the "have an account" text, with the second one
                        // underlined by the extension.
                        connectionTextView._setUnderlinedTextAfterText(segment1, segment2)

                        // The theme is set on the adapter before the products are handed over, so
                        // the rows are drawn with the new theme.
                        handleTheme(paymentInformationDto.theme)
                        adapter.setTheme(paymentInformationDto.theme)
                        adapter.setProductDescriptions(paymentInformationDto.products)

                    }
                } else if (resource.isError) {
                    // Load failure: the content stays hidden, an AlertDialog built on the activity
                    // is shown, and the listener is told to go back right away without waiting for
                    // the dialog.
                    val nestedScrollView: View = mainView.findViewById(R.id.nested_scrollview)
                    nestedScrollView.visibility = View.GONE
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(getString(R.string.inapp_message_error))
                            .setTitle("Erreur")
                    val dialog = builder.create()
                    dialog.show()
                    listener?.userHasClickedOnBackButton()
                }
            }
        })

        // Purchase result. Any emission that is not loading re-enables the subscribe button and
        // hides the loader, whether it succeeded or failed.
        viewModel?.inAppPurchase?.observe(viewLifecycleOwner, Observer { inAppPurchaseResource ->
            inAppPurchaseResource?.let { resource ->

                if (!resource.isLoading) {

                    // This is the only place the subscribe button, disabled in onClick, is enabled
                    // again.
                    subscribeButton.isEnabled = true
                    loadingView.visibility = View.GONE

                    if (resource.isSuccess) {

                        userHasValidatedSubscription = true

                        BatchHelper.registerSubscriptionValidated()

                        listener?.let {
                            // When getUserValue returns null, the host is told the purchase
                            // succeeded from the in-app flow. Otherwise it is only asked to go
                            // back.
                            if (viewModel?.getUserValue() == null) {
                                it.userHasSuccessfullyPurchased(true)
                            } else {
                                it.userHasClickedOnBackButton()
                            }
                        }

                        val inAppPurchaseDto = resource.data
                        // AppsFlyer logging and the purchase tag run only when a price came back.
                        // orderId stays "" unless the purchase order carries a non-empty id.
                        if (inAppPurchaseDto?.price != null) {
                            AppsFlyerAnalyticsHelper.logSuccessfulInAppPurchase(context, inAppPurchaseDto.price!!)

                            viewModel?.let {
                                var orderId = ""

                                inAppPurchaseDto.purchaseOrder?.let { purchaseOrderDto ->
                                    val id = purchaseOrderDto.orderId
                                    if (!id.isNullOrEmpty()) {
                                        orderId = purchaseOrderDto.orderId ?: ""
                                    }
                                }

                                it.tagSuccessfulPurchase(orderId)
                            }
                        }
                    } else if (resource.isError) {
                        // An error here is assumed to be a ResourceError. An empty message is
                        // replaced by the generic data error string.
                        val errorResource = resource as ResourceError<*>
                        var errorMessage = errorResource.message
                        if (errorMessage.isEmpty()) {
                            errorMessage = getString(R.string.common_error_data)
                        }
                        val newFragment: MessageDialog = MessageDialog.newInstance(
                                getString(R.string.common_msg_info),
                                errorMessage,
                                getString(R.string.common_action_ok))
                        newFragment.show(childFragmentManager, "error")
                    }
                } else {
                    loadingView.visibility = View.VISIBLE
                }
            }
        })

        // Restoration result, sent when the subscribe button is pressed. peekContent reads the
        // resource without touching the event. contentIfNotHandled is read only after the loading
        // check, and the branch runs only when it returns non-null.
        viewModel?.inAppPurchaseRestoration?.observe(viewLifecycleOwner, Observer { event ->
            event?.let {
                val resource = it.peekContent()

                if (!resource.isLoading) {
                    if (it.contentIfNotHandled != null) {

                        if (resource.isSuccess && resource.data != null) {
                            //Case UC1 -> Email + Password
                            val purchaseOrderDto = resource.data!!
                            // If email or password is missing, the dialog uses return code 1
                            // (UC2). If both are present, it uses 0 (UC1). Both codes lead to a
                            // capability refresh and a back step in showMessageDialog.
                            if (purchaseOrderDto.email.isNullOrEmpty() || purchaseOrderDto.password.isNullOrEmpty()) {
                                //Case UC2 -> No credentials
                                showMessageDialog(
                                    R.string.inapp_message_dialog_already_subscribe_title_0,
                                    purchaseOrderDto.message,
                                    R.string.inapp_message_dialog_cta_0_label,
                                    null,
                                    1
                                )
                                AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC2()
                            } else {
                                showMessageDialog(
                                    R.string.inapp_message_dialog_already_subscribe_title_0,
                                    purchaseOrderDto.message,
                                    R.string.inapp_message_dialog_cta_0_label,
                                    null,
                                    0
                                )
                                AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC1()

                            }
                        } else if (resource.isError) {
                            val errorResource = resource as ResourceError<*>
                            val errorMessage: String? = errorResource.message
                            val errorCode = errorResource.returnCode

                            // The error code picks the next step. 412 and 413 open two-button
                            // dialogs. -2 starts the actual purchase. Any other code shows an info
                            // dialog whose only button goes back.
                            when (errorCode) {
                                412 -> {
                                    showMessageDialog(
                                            R.string.inapp_message_dialog_already_subscribe_title_1,
                                            errorMessage,
                                            R.string.inapp_message_dialog_cta_1_label,
                                            R.string.inapp_message_dialog_cta_2_label,
                                            errorResource.returnCode
                                    )
                                    AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC3()
                                }
                                413 -> {
                                    showMessageDialog(
                                            R.string.inapp_message_dialog_already_subscribe_title_1,
                                            errorMessage,
                                            R.string.inapp_message_dialog_cta_3_label,
                                            R.string.inapp_message_dialog_cta_2_label,
                                            errorResource.returnCode
                                    )
                                    AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC4()
                                }
                                -2 -> {
                                    // No existing purchase was restored, so the purchase itself is
                                    // launched. The flag marks that a purchase began, for
                                    // onBackPressed.
                                    viewModel?.launchInAppPurchase(activity, isUserAuthenticated)
                                    userHasBeganSubscription = true
                                }
                                else -> {
                                    showMessageDialog(
                                            R.string.common_msg_info,
                                            errorMessage,
                                            R.string.common_action_ok,
                                            null,
                                            errorResource.returnCode
                                    )
                                }
                            }
                        }
                    }
                }

            }
        })

        // A true value makes the host go back. Null and false are ignored.
        viewModel?.hasUserAuthenticated()?.observe(viewLifecycleOwner, Observer { isInAppPurchaseProcess ->
            if (isInAppPurchaseProcess != null && isInAppPurchaseProcess) {
                listener?.let { it.userHasClickedOnBackButton() }
            }
        })

        // INVISIBLE rather than GONE keeps the layout space of the connection text when the user
        // is authenticated.
        viewModel?.isUserAuthenticated()?.observe(viewLifecycleOwner, Observer { isAuthenticated ->
            if (isAuthenticated != null) {
                connectionTextView.visibility = if (isAuthenticated) View.INVISIBLE else View.VISIBLE
            }
        })

        // Reached after the 413 dialog's logout. Only a final emission whose event is not yet
        // handled hides the loader and opens the connection screen with true.
        viewModel?.logoutUser?.observe(viewLifecycleOwner, Observer {
            it?.let { hasUserSuccessfullyLoggedOut ->
                if (hasUserSuccessfullyLoggedOut.peekContent().isFinal && hasUserSuccessfullyLoggedOut.contentIfNotHandled != null) {
                    loadingView.visibility = View.GONE
                    listener?.let { fragmentListener -> fragmentListener.userHasClickedOnConnectionButton(true) }
                }
            }
        })

        // Logged on every onActivityCreated, before any purchase result arrives.
        AppsFlyerAnalyticsHelper.logProposedInAppPurchase(context)
        BatchHelper.registerSubscriptionStarted()
    }

    /**
     * Reports an abandoned purchase only when one was launched and never validated, then leaves
     * the back handling to the base class.
     */
    override fun onBackPressed(): Boolean {
        if (userHasBeganSubscription && !userHasValidatedSubscription) {
            BatchHelper.registerSubscriptionNotCompleted()
        }

        return super.onBackPressed()
    }

    /**
     * Dispatches clicks from the three views this fragment registered in onCreateView.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_button -> {
                listener?.let { fragmentListener -> fragmentListener.userHasClickedOnBackButton() }
            }
            // The connection click is tagged only when a listener exists, so no tag is sent when
            // nobody can handle the click.
            R.id.connection_button -> {
                if (listener != null) {
                    AnalyticsHelper.tagClickOnConnectionInInAppPurchase()
                    listener?.let { fragmentListener -> fragmentListener.userHasClickedOnConnectionButton(false) }
                }
            }
            // The subscribe click disables the button and shows the loader, then starts
            // restoration rather than the purchase. The purchase may follow from the -2 branch of
            // the restoration observer.
            R.id.subscribe_button -> {
                if (viewModel != null) {
                    subscribeButton.isEnabled = false
                    loadingView.visibility = View.VISIBLE
                    viewModel?.restoreInAppPurchase()
                }
            }
            else -> {
                //Do nothing
            }
        }
    }

    /**
     * Builds the view through the base class, binds every lateinit field and hides the content
     * until product information loads.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // The base class inflates getFragmentLayout. The !! assumes it returns a view.
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        mainView = view

        val statusBarView = view.findViewById<View>(R.id.status_bar_view)
        val layoutParams: ViewGroup.LayoutParams = statusBarView.layoutParams
        // Sizes the status bar spacer to the device status bar height so the content starts below
        // it.
        layoutParams.height = ViewUtils.getStatusBarHeight(mainView.context)
        statusBarView.layoutParams = layoutParams


        backButton = mainView.findViewById(R.id.back_button)
        backButton.setOnClickListener(this)

        imageView = mainView.findViewById(R.id.subscription_imageview)
        loadingView = mainView.findViewById(R.id.loading_view)
        descriptionTextView = mainView.findViewById(R.id.subscription_description_textview)
        descriptionRecyclerView = mainView.findViewById(R.id.subscription_products_listview)
        subtitleTextView = mainView.findViewById(R.id.subscription_subtitle_textview)
        titleTextView = mainView.findViewById(R.id.subscription_title_textview)
        promoteTextView = mainView.findViewById(R.id.promote_textview)
        dateEndTextView = mainView.findViewById(R.id.subscription_dateEnd_label)
        cancelMessageTextView = mainView.findViewById(R.id.tv_cancel_subscription_message)
        connectionTextView = mainView.findViewById(R.id.connection_button)
        connectionTextView.setOnClickListener(this)

        adapter = InAppProductInformationAdapter(this)
        descriptionRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        //Important for the scrollview
        descriptionRecyclerView.isNestedScrollingEnabled = false
        descriptionRecyclerView.adapter = adapter
        // On tablets a two-column grid replaces the vertical list set just above. The adapter is
        // kept.
        if (mainView.resources.getBoolean(R.bool.is_tablet)) {
            val gridLayoutManager = GridLayoutManager(context, 2)
            descriptionRecyclerView.layoutManager = gridLayoutManager
        }

        subscribeButton = mainView.findViewById(R.id.subscribe_button)
        // With the purchase feature off, the subscribe button is hidden and gets no click
        // listener.
        if (ApplicationData.isPurchaseFeatureActivated()) {
            subscribeButton.setOnClickListener(this)
        } else {
            subscribeButton.visibility = View.GONE
        }

        val nestedScrollView: View = mainView.findViewById(R.id.nested_scrollview)
        nestedScrollView.visibility = View.GONE

        return mainView
    }

    /**
     * Removes the click listeners from the views before the base class tears the view down.
     */
    override fun onDestroyView() {
        backButton.setOnClickListener(null)
        subscribeButton.setOnClickListener(null)
        connectionTextView.setOnClickListener(null)
        super.onDestroyView()
    }

    public override fun shouldHideBottomNavigationBar(): Boolean {
        return true
    }

    override fun shouldStatusBarBeColorized(): Boolean {
        return false
    }

    /**
     * Called by the adapter on a row tap. It makes the tapped product current and tags its
     * display. A null id is passed through unchanged.
     */
    override fun userHasClickedOnProduct(productId: String?) {
        viewModel?.let {
            it.productId = productId
            it.tagProductDisplay(productId)
        }
    }

    /**
     * Host callbacks. userHasSuccessfullyPurchased(true) comes only from a successful purchase.
     * userHasClickedOnConnectionButton gets true after logout and false from the connection click
     * or the 412 dialog.
     */
    interface Listener : FragmentBaseListener {

        fun userHasSuccessfullyPurchased(fromInApp: Boolean)
        fun userHasClickedOnConnectionButton(fromRestorationInAppProcess: Boolean)
    }

    /**
     * Shows a restoration dialog whose buttons act according to returnCode: 0 or 1 refresh
     * capabilities and go back, 412 opens the connection screen, 413 logs out, and any other code
     * goes back.
     */
    private fun showMessageDialog(
        title: Int,
        message: String?,
        positiveId: Int,
        cancelId: Int?,
        returnCode: Int
    ) {
        // A null message becomes an empty string. A null cancelId passes a null label for the
        // negative button.
        val newFragment: MessageDialog = MessageDialog.newInstance(
            getString(title),
            message ?: "",
            cancelId?.let { getString(it) },
            getString(positiveId), false, object :
                MessageDialog.Listener {
                // Every positive path first hides the loader shown by the subscribe click.
                override fun handlePositiveButtonClickActions() {
                    loadingView.visibility = View.GONE

                    when (returnCode) {
                        1 -> {
                            viewModel?.refreshUserCapabilities()
                            listener?.userHasClickedOnBackButton()
                            AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC2ValidateClick()
                        }
                        0 -> {
                            viewModel?.refreshUserCapabilities()
                            listener?.userHasClickedOnBackButton()
                            AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC1ValidateClick()
                        }
                        412 -> {
                            listener?.userHasClickedOnConnectionButton(false)
                            AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC3ValidateClick()
                        }
                        413 -> {
                            // The loader is shown again while logging out, and the logoutUser
                            // observer hides it when the result is final.
                            loadingView.visibility = View.VISIBLE
                            viewModel?.logoutUser()
                            AnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC4ValidateClick()
                        }
                        else -> {
                            listener?.userHasClickedOnBackButton()
                        }
                    }
                }

                // The negative button only hides the loader, except for 412 and 413, which also go
                // back.
                override fun handleNegativeButtonClickActions() {
                    loadingView.visibility = View.GONE
                    if (returnCode == 412 || returnCode == 413) {
                        listener?.userHasClickedOnBackButton()
                    }
                }

            }
        )
        // Shown with the "restore_inapp" tag in the child fragment manager, separate from the
        // "error" tag used for purchase failures.
        newFragment.show(childFragmentManager, "restore_inapp")
    }
}
