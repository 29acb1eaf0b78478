/*
 * Shows the kiosk catalog of dated editions in a vertical list and turns a tap on an edition into
 * opening a reader, starting a download or offering a subscription or login. onCreateView builds
 * the adapter and list. onActivityCreated then gets the view model with the tracking properties,
 * registers with the shared download helper singleton and observes the load state, the edition
 * list and the download flag. Download events from the helper are sent back into the view model's
 * list fusion. onDestroyView clears the view-scoped fields and unregisters from the helper, and
 * setTrackingProperties must run before onActivityCreated for its map to reach the view model
 * factory.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct;
import com.e_i.presse.helpers.kiosk.KioskDownloadHelper;
import com.e_i.presse.helpers.milibris.MilibrisHelper;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.common.ScrollToTopInterface;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.kiosk.KioskUtils;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public class CatalogFragment extends SwipeRefreshFragmentBase<CatalogFragment.Listener>
    implements CatalogRecyclerViewAdapter.CatalogRecyclerViewAdapterListener, KioskDownloadHelper.Listener,
    ScrollToTopInterface {

  /**
   * Filled with the edition code, then the compact UTC publication date, and appended to the
   * website base URL to build the purchase page for one edition.
   */
  private static final String MILIBRIS_RELATIVE_URL = "/liseuse/%s/%s";
  /**
   * Built once when the class loads; used as the target URL for the subscribe and description
   * buttons and as an analytics parameter.
   */
  public static final String KIOSK_URL = ApplicationData.getWebsiteBaseUrl() + "/liseuse/editions-numeriques";

  /**
   * Read only when the view model factory is built in onActivityCreated, so values set after that
   * never reach the view model.
   */
  private HashMap<String, String> trackingProperties;
  /**
   * View-scoped, like the next two fields: created in onCreateView and set to null in
   * onDestroyView.
   */
  private CatalogRecyclerViewAdapter adapter;
  /**
   * Null until onActivityCreated, which is why most callbacks check it before use.
   */
  private CatalogFragmentViewModel viewModel;
  private RecyclerView recyclerView;
  private CustomTextView accessTextView;

  @Override
  public int getSwipeRefreshLayout() {
    return R.id.kiosk_swiperefreshlayout;
  }

  @Override
  public int getFragmentLayout() {
    return R.layout.fragment_kiosk_catalog_layout;
  }

  @Override
  public int getLoadingView() {
    return R.id.loading_view;
  }

  @Override
  public int getNetworkErrorView() {
    return R.id.no_network_view;
  }

  @Override
  public int getNoDataView() {
    return R.id.no_data_view;
  }

  @Override
  public void handleAnalyticsTag() {
    // Tags the screen view only while the fragment is visible and after the view model exists;
    // setUserVisibleHint also calls this.
    if (getUserVisibleHint() && viewModel != null)
      viewModel.tagScreenView();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ViewModelProvider.Factory viewModelProviderFactory = new CatalogFragmentViewModel.Factory(
        BaseApplication.getApplication(), trackingProperties
    );
    // The provider is scoped to this fragment, so an existing view model is reused and the
    // factory, with its tracking properties, is only used for the first creation.
    CatalogFragmentViewModel viewModel = new ViewModelProvider(this, viewModelProviderFactory).get(CatalogFragmentViewModel.class);
    this.viewModel = viewModel;

    // Register with KioskDownloadHelper to be aware of its download events
    KioskDownloadHelper.INSTANCE.addListener(this);

    // Observers are tied to the view lifecycle, so they stop delivering once the view is destroyed
    // and the adapter is cleared.
    if (getViewLifecycleOwner() != null) {
      viewModel.getLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());

      viewModel.getDatedEditions().observe(getViewLifecycleOwner(), datedEditionArrayList -> {
        // Null or empty lists are ignored, so the adapter keeps its previous content. The access
        // text is shown when the view model has a message, and hidden otherwise.
        if (datedEditionArrayList != null && !datedEditionArrayList.isEmpty()) {
          adapter.submitList(datedEditionArrayList);
          if (viewModel.getEditionMessageDisplay() != null) {
            accessTextView.setText(viewModel.getEditionMessageDisplay());
            accessTextView.setVisibility(View.VISIBLE);
          } else {
            accessTextView.setText(null);
            accessTextView.setVisibility(View.GONE);
          }
        }
      });

      // Copies each non-null LiveData value into the helper's flag, which userHasClickedOnEdition
      // reads to refuse a second concurrent download.
      KioskDownloadHelper.INSTANCE.getProductIsDownloadingLiveData().observe(getViewLifecycleOwner(),
          isProductDownloading -> {
            if (isProductDownloading != null)
            {
              KioskDownloadHelper.INSTANCE.setProductDownloading(isProductDownloading);
            }
          });
    }
  }

  @SuppressWarnings("SameParameterValue")
  private void displayMessageToUser(final int messageToDisplay) {
    // Does nothing without a view or for a zero resource id.
    if (getView() != null && messageToDisplay != 0)
      Snackbar.make(getView(), messageToDisplay, Snackbar.LENGTH_LONG).show();
  }

  /**
   * The stale database record is removed first, and the info dialog is shown even when the product
   * is null.
   */
  private void handleDownloadedEditionNotInStorage(DownloadedProductBase downloadedProduct) {
    if (downloadedProduct != null) viewModel.removeEditionFromStorage(downloadedProduct);
    MessageDialog.Companion.newInstance(
        getString(R.string.common_msg_info),
        getString(R.string.kiosk_message_editionmissing),
        getString(R.string.common_action_ok))
        .show(getChildFragmentManager(), "edition_error");
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    if (view != null) {
      adapter = new CatalogRecyclerViewAdapter(this);
      recyclerView = view.findViewById(R.id.catalog_recyclerview);
      recyclerView.setAdapter(adapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
      accessTextView = view.findViewById(R.id.access_textview);
      // The cast expects the default animator; turning off change animations stops item updates,
      // such as download progress, from cross-fading.
      DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
      defaultItemAnimator.setSupportsChangeAnimations(false);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    adapter = null;
    recyclerView = null;
    accessTextView = null;
    // Balances the addListener in onActivityCreated so the helper singleton no longer calls back
    // into a fragment without a view.
    KioskDownloadHelper.INSTANCE.removeListener(this);
    super.onDestroyView();
  }

  @Override
  public void onRefresh() {
    // Swipe-to-refresh only delegates the reload to the view model; the observers update the list.
    if (viewModel != null) viewModel.refreshKiosk();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume refreshes the user's capabilities and records the consultation time.
    if (null != viewModel)
    {
      viewModel.refreshUserCapabilities();
      viewModel.saveConsultationTime();
    }
  }

  @Override
  public void productDownloadCancelled() {
    // After a cancel, the list is fused again with no product, so the cancelled item loses its
    // downloading state.
    if (viewModel != null) viewModel.handleFusionOfList();
  }

  @Override
  public void productIsDownloading(final @NonNull DownloadProduct<?> productDownloaded) {
    if (viewModel != null) {
      // Passes the product in progress so the view model can merge its state into the displayed
      // list.
      viewModel.handleFusionOfList(productDownloaded);
    }
  }

  @Override
  public void scrollFragmentToTop() {
    if (recyclerView != null) {
      // Smoothly scrolls back to the first item; ignored while no view exists.
      recyclerView.smoothScrollToPosition(0);
    }
  }

  public void setTrackingProperties(HashMap<String, String> trackingProperties) {
    this.trackingProperties = trackingProperties;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && viewModel != null) {
      handleAnalyticsTag();
      viewModel.saveConsultationTime();
    }
  }

  @Override
  public void userHasClickedOnCancel(EditionElement editionElement) {
    DatedEdition datedEdition = null;
    // The edition is found from the element's code; the cancel is only sent when a match exists.
    if (viewModel != null) datedEdition = viewModel.getDatedEditionByCode(editionElement);
    if (datedEdition != null) KioskDownloadHelper.INSTANCE.cancelDownload(datedEdition);
  }

  @Override
  public void userHasClickedOnChangeOffer() {
    if (listener != null) {
      AnalyticsHelper.INSTANCE.tagClickOnChangeOfferInKiosk();
      listener.userHasClickedOnChangeOffer();
    }
  }

  @Override
  public void userHasClickedOnConnectionButton() {
    if (listener != null) {
      AnalyticsHelper.INSTANCE.tagClickOnConnectionInKiosk();
      listener.userHasClickedOnConnexion();
    }
  }

  @Override
  public void userHasClickedOnDescriptionButton(boolean isFreemiumSubscription) {
    if (listener != null) {
      listener.userHasClickedOnSubscribeButton(KIOSK_URL);
    }
  }

  @Override
  public void userHasClickedOnEdition(final EditionElement editionElement) {
    // Elements without an edition key are ignored entirely.
    if (!StringUtils.isEmpty(editionElement.editionKey)) {
      DatedEdition datedEdition = null;
      if (viewModel != null) datedEdition = viewModel.getDatedEditionByCode(editionElement);

      if (datedEdition != null) {
        //if there is a downloads in progress, alert the user and do nothing
        if (KioskDownloadHelper.INSTANCE.isProductDownloading()) {
          displayMessageToUser(R.string.kiosk_message_maxdl);

          //if no downloads are currently in progress, go ahead with the requested download
        } else {
          // Branches in order: an up-to-date Milibris copy in storage is opened, an up-to-date one
          // with a missing file triggers cleanup, granted Milibris access downloads Milibris, then
          // the same three checks are made for PDF, and anything else goes to the purchase flow.
          // Milibris is checked first, so an edition granting both formats downloads as Milibris,
          // and a copy flagged shouldBeUpdated falls through to the download branches.
          if (datedEdition instanceof DownloadedMilibrisProduct && !((DownloadedMilibrisProduct) datedEdition).shouldBeUpdated
              && KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {

            //if the selected Edition has already been downloaded in MILIBRIS format, display it
            AnalyticsHelper.INSTANCE.tagMilibrisFormatScreen(datedEdition);
            AnalyticsHelper.Kiosk.INSTANCE.tagOpenFromCatalog(datedEdition.getEdition().getLabel(), datedEdition.getPublicationDate());

            // The reader is opened only when the fragment is attached and hosted by MainActivity.
            if (getContext() != null && getActivity() instanceof MainActivity) {
              MilibrisHelper.INSTANCE.openReader(getContext(), (MainActivity) getActivity(), (DownloadedMilibrisProduct)datedEdition);
            }
          } else if (datedEdition instanceof DownloadedMilibrisProduct && !((DownloadedMilibrisProduct) datedEdition).shouldBeUpdated
              && !KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
            // Edition is downloaded in database but missing from storage
            handleDownloadedEditionNotInStorage((DownloadedProductBase) datedEdition);
          } else if (datedEdition.getFormatMilibris() != null
              && datedEdition.getFormatMilibris().isUserGrantedAccess()) {
            KioskDownloadHelper.INSTANCE.downloadProductInMilibrisFormat(datedEdition, isUserAuthenticated());
          } else if (datedEdition instanceof DownloadedPdfProduct && !((DownloadedPdfProduct) datedEdition).shouldBeUpdated
              && KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
              AnalyticsHelper.Kiosk.INSTANCE.tagOpenFromCatalog(datedEdition.getEdition().getLabel(), datedEdition.getPublicationDate());
              if (this.listener != null) {
                listener.launchReader((DownloadedPdfProduct)datedEdition);
              }
          } else if (datedEdition instanceof DownloadedPdfProduct && !((DownloadedPdfProduct) datedEdition).shouldBeUpdated
              && !KioskUtils.isDownloadedProductInStorage((DownloadedProductBase) datedEdition)) {
              // Edition is downloaded in database but missing from storage
              handleDownloadedEditionNotInStorage((DownloadedProductBase) datedEdition);
          } else if (datedEdition.getFormatPdf() != null && datedEdition.getFormatPdf().isUserGrantedAccess()) {
            KioskDownloadHelper.INSTANCE.downloadProductInPdfFormat(datedEdition);
            //if the selected Edition does not grant access, propose a change of offer or a subscription
          } else {
            // With purchases enabled, essential subscribers are sent to the change-offer screen
            // and other users to the purchase page for this edition. Without purchases, logged-in
            // users get a snackbar and others get a login prompt.
            if (ApplicationData.isPurchaseFeatureActivated()) {
              if (listener != null) {
                // The view model is known to be non-null here because the edition was just
                // obtained from it.
                if  (viewModel.isUserEssential() == true) {
                  AnalyticsHelper.INSTANCE.tagClickOnEditionWithEssentialSubscription();
                  listener.userHasClickedOnChangeOffer();
                } else {
                  AnalyticsHelper.INSTANCE.tagClickOnEditionWithoutSubscription(datedEdition.getEdition().getCode(), KIOSK_URL);
                  // Produces the base URL followed by "/liseuse/", the edition code, "/" and the
                  // compact UTC publication date.
                  listener.userHasClickedOnSubscribeButton(ApplicationData.getWebsiteBaseUrl()
                      + String.format(MILIBRIS_RELATIVE_URL, datedEdition.getEdition().getCode(),
                      DateToStringUtils.getCompactDateUtcFormat(datedEdition.getPublicationDate())));
                  }
                }
            } else {
              //if the selected Edition does not grant access, and the user is already logged in, inform him/her that a
              // purchase is not possible
              if (isUserAuthenticated()) {
                displayMessageToUser(R.string.kiosk_message_notallowed);
              } else {
                //if the user is not logged in, propose him/her to log in so that a purchase could be achieved
                MessageDialog messageDialog = MessageDialog.Companion.newInstance(getString(R.string.common_msg_info),
                    getString(R.string.kiosk_message_mustlogin), getString(R.string.common_action_cancel),
                    getString(R.string.ident_action_submit), new MessageDialog.Listener() {
                      @Override
                      public void handlePositiveButtonClickActions() {
                        if (listener != null) listener.userHasClickedOnConnexion();
                      }
                    });

                // Its positive button calls the listener's connection callback when a listener is
                // set.
                messageDialog.show(getChildFragmentManager(), "connection");
              }
            }
          }
        }

        //if the desired Edition is not returned correctly from the DB, display an error
      } else {
        // Reached when the view model has no edition matching the clicked element's code.
        displayMessageToUser(R.string.common_error_data);
      }
    }
  }

  @Override
  public void userHasClickedOnModifyButton() {
    if (listener != null) {
      // Passes the view model's favorite edition code so the host can open the edition choice with
      // it.
      listener.userHasClickedOnModifyButton(viewModel.getFavoriteEditionCode());
    }
  }

  @Override
  public void userHasClickedOnSubscribeButton() {
    if (listener != null) {
      listener.userHasClickedOnSubscribeButton(KIOSK_URL);
    }
  }

  //region Inner Classes / Interfaces

  //activity callback interface
  public interface Listener  extends FragmentBaseListener {
    /**
     * Implemented by the host activity, which receives the navigation requests this fragment
     * cannot handle itself.
     */
    void userHasClickedOnModifyButton(String favoriteEditionCode);
    /**
     * Receives either the kiosk URL or a per-edition purchase URL built from
     * MILIBRIS_RELATIVE_URL.
     */
    void userHasClickedOnSubscribeButton(final String publicationUrl);
    void userHasClickedOnChangeOffer();
    void userHasClickedOnConnexion();
    /**
     * Called only for an up-to-date PDF edition whose file exists in storage.
     */
    void launchReader(final DownloadedPdfProduct downloadedProduct);
  }
  //endregion
}
