/*
 * Shows a version-check screen with an HTML message from the view model, a validate button and,
 * unless the state is OUTDATED, a cancel button. The ApplicationVersionState comes from the
 * launching intent. Links tapped inside the message go to NavigationUtils instead of loading in
 * the WebView. Validating opens either the app's store page or the view model's URL, then finishes
 * the activity.
 */
package com.e_i.presse.view.checkversion;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.ActivityBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.NavigationUtils;

public class CheckVersionActivity extends ActivityBase
        implements View.OnClickListener {

    private CheckVersionActivityViewModel viewModel;

    // UI

    private CustomTextView cancelButton;

    private CustomTextView validateButton;

    @Override
    public int getActivityLayout() {
        return R.layout.activity_check_version_layout;
    }

    @Override
    public void handleDeepLink(Uri uri) {
        // NOOP
    }

    @Override
    public void setStatusBarBackgroundColor(boolean darkBackground) {
        // NOOP
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state must be in the intent as a Serializable under the key "state"; the factory
        // hands it to the view model, which supplies both the message and the URL used below.
        CheckVersionActivityViewModel.Factory factory = new CheckVersionActivityViewModel.Factory((ApplicationVersionState) getIntent().getSerializableExtra("state"));
        viewModel = new ViewModelProvider(this, factory)
                .get(CheckVersionActivityViewModel.class);

        // init webview

        WebView webView = findViewById(R.id.message_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every navigation request from the page goes to NavigationUtils.openUrl, and returning
        // true stops the WebView from loading it itself, so the message stays on screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NavigationUtils.openUrl(CheckVersionActivity.this, url);
                return true;
            }
        });
        // The HTML is base64-encoded and passed with the "base64" encoding, so characters such as
        // '#' or '%' in the message are not read as URL syntax by loadData.
        webView.loadData(Base64.encodeToString(viewModel.getMessage().getBytes(), Base64.NO_PADDING), "text/html", "base64");

        // init button

        cancelButton = findViewById(R.id.cancel_button);
        // For an OUTDATED state the cancel button is hidden and gets no click listener, so
        // validate is the only button left.
        if (viewModel.getState() != ApplicationVersionState.State.OUTDATED) {
            cancelButton.setOnClickListener(this);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        validateButton = findViewById(R.id.validate_button);
        validateButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        cancelButton = null;
        validateButton = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == cancelButton.getId()) {
            onBackPressed();
        } else if (view.getId() == validateButton.getId()){
            if (StringUtils.isEmpty(viewModel.getUrl()))
                NavigationUtils.openApplicationPlayStorePage(this);
            else if (URLUtil.isValidUrl(viewModel.getUrl()))
                NavigationUtils.openUrl(this, viewModel.getUrl());
            else
                NavigationUtils.openApplicationPlayStorePage(this, viewModel.getUrl());
            // The activity finishes after any of the three targets has been opened.
            finish();
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        finish();
    }
}
