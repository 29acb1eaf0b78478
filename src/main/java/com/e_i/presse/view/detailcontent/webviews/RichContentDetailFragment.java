/*
 * Shows rich content in the shared web view and turns special links from the page into Listener
 * events such as opening a gallery, a free HTML component or the confidentiality settings.
 * createViewModel builds the view model through its Factory. onCreateView adjusts the WebView and
 * registers ConsentModuleWebInterface, so page scripts can call userHasClickedOnAuthorizeAll and
 * userHasClickedOnAuthorizeExternalContent, which pass consent to the view model.
 * onActivityCreated observes the view model's consent script and runs each non-empty one back in
 * the page. hasHandledLink routes links by URI authority.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeHtmlComponent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeImagesComponent;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.ConsentModuleWebInterface;

import java.util.List;

public class RichContentDetailFragment extends WebContentDetailFragment<RichContentDetailFragment.Listener, RichContentDetailFragmentViewModel> implements ConsentModuleWebInterface.Listener {

    /**
     * These keys are matched against the URI authority: the first two as substrings,
     * SHOW_NOTICE_KEY only by exact equality.
     */
    private final static String MAIN_IMAGE_LINK_KEY = "mainImage";
    private final static String COMPONENT_LINK_KEY = "component";
    private final static String SHOW_NOTICE_KEY = "showNotice";

    @Override
    public RichContentDetailFragmentViewModel createViewModel() {
        RichContentDetailFragmentViewModel.Factory factory = new RichContentDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getAvailableWidth(), getUserPath(), deviceIsTablet());

        // A provider scoped to this fragment returns the same instance across configuration
        // changes, so the factory runs only when no instance exists yet.
        return new ViewModelProvider(this, factory).get(RichContentDetailFragmentViewModel.class);
    }

    @Override
    public boolean hasHandledLink(Uri uri) {
        // Returns false, meaning not handled, when there is no view model, no content or no
        // authority.
        if (viewModel == null || viewModel.getContent() == null || uri == null || StringUtils.isEmpty(uri.getAuthority())){
            return false;
        }
        else if(uri.getAuthority().contains(MAIN_IMAGE_LINK_KEY)){
            listener.userHasClickedOnGallery(viewModel.getContent(), viewModel.getContent().getImages());
            return true;
        }

        else if(uri.getAuthority().contains(COMPONENT_LINK_KEY)){
            // The path must be "/" plus a decimal index, for example "/2" gives position 2.
            // Any other path is ignored. An index outside the list or content that is not
            // RichContent throws.
            String path = uri.getPath();
            // An empty path still returns true, so the link is consumed without any action.
            if (StringUtils.isEmpty(path)) {
                return true;
            }
            int position;
            try {
                // For "/2a", parsing throws and the link is consumed silently.
                position = Integer.parseInt(path.substring(1));
            } catch (NumberFormatException e) {
                return true;
            }
            BaseComponent component = null;
            // When the component list is null, component stays null and nothing is opened.
            // Component types other than the two below are also ignored.
            if(((RichContent) viewModel.getContent()).getComponents()!=null) {
                component = ((RichContent)viewModel.getContent()).getComponents().get(position);
            }
            if(component!=null) {
                if (component instanceof NativeImagesComponent) {
                    listener.userHasClickedOnGallery(viewModel.getContent(), ((NativeImagesComponent) component).getImages());
                } else if (component instanceof NativeHtmlComponent) {
                    listener.userHasClickedOnFreeHtmlComponent(((NativeHtmlComponent)component).getSource());
                }
            }
            return true;
        }
        else if (uri.getAuthority().equals(SHOW_NOTICE_KEY)) {
            listener.userHasClickedOnConfidentialitySettings();
            return true;
        }
        else {
            // Unknown authorities are left for the caller to handle.
            return false;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getViewLifecycleOwner() != null) {
            // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
            // Empty scripts are skipped.
            viewModel.getConsentJavaScriptLivaData().observe(getViewLifecycleOwner(), s -> {
                if(!StringUtils.isEmpty(s)){
                    executeJsFunction(s);
                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (webView != null) {
            // Enables DOM storage and script-opened windows. Wide viewport and overview mode make
            // the page fit the screen width.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            ConsentModuleWebInterface cmwi = new ConsentModuleWebInterface(this);
            // Exposed to page scripts under the interface's TAG name; its callbacks land in the
            // two consent methods below.
            this.webView.addJavascriptInterface(cmwi, ConsentModuleWebInterface.Companion.getTAG());
        }
        return view;
    }

    @Override
    public boolean shouldIncrementViewCount() {
        // Every opening of rich content counts as a view.
        return true;
    }

    @Override
    public void userHasClickedOnAuthorizeAll() {
        // Consent clicks that arrive before the view model exists are dropped.
        if(viewModel!=null) {
            viewModel.giveConsentToAll();
        }
    }

    @Override
    public void userHasClickedOnAuthorizeExternalContent(@NonNull List<String> purposes, @NonNull List<String> vendors) {
        if(viewModel!=null) {
            // Purpose and vendor lists are passed unchanged to the view model.
            viewModel.giveConsentTo(purposes, vendors);
        }
    }

    /**
     * The host implements this and receives the events raised by hasHandledLink.
     */
    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnFreeHtmlComponent(String source);
        void userHasClickedOnConfidentialitySettings();
        void userHasClickedOnGallery(ContentBase source, List<Image> images);
    }
}
