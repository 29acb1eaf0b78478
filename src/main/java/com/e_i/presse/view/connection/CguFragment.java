package com.e_i.presse.view.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

/**
 * The terms of use in a web view. In validation mode (after a login on an account that has not accepted
 * them) a button accepts them and tells the connection screen.
 */
public class CguFragment extends FragmentBase<FragmentBaseListener> implements View.OnClickListener {

    /** Path of the terms page on the website. */
    public static final String CGU_RELATIVE_URL = "/cgu";

    private CguFragmentListener cguFragmentListener;
    private boolean validationMode = false;
    private WebView webView;

    public void activateValidationMode() {
        validationMode = true;
    }

    public void setListener(CguFragmentListener listener) {
        cguFragmentListener = listener;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_cgu_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            webView = view.findViewById(R.id.cgu_webview);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(ApplicationData.getWebsiteBaseUrl() + CGU_RELATIVE_URL);
            view.findViewById(R.id.back_button).setOnClickListener(this);
            final View validateButton = view.findViewById(R.id.cgu_validate_button);
            validateButton.setVisibility(validationMode ? View.VISIBLE : View.GONE);
            validateButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsHelper.INSTANCE.tagCguScreen();
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The screen is closed first, so the connection screen is back when it retries the login.
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
        if (view.getId() == R.id.cgu_validate_button && cguFragmentListener != null) {
            cguFragmentListener.userHasValidatedCgu();
        }
    }

    /**
     * Told when the user accepts the terms in validation mode.
     */
    public interface CguFragmentListener {
        void userHasValidatedCgu();
    }
}
