/*
 * Shows a video player block in a content list by loading a generated HTML page into a WebView.
 * The constructor configures the WebView once, enabling JavaScript, popups and DOM storage, and
 * adds a script bridge that reports playback back to this holder. bindView builds the page from
 * the session's advertising id and consent string, configuration values and the item's portal URL.
 * Once the first page has finished loading, the holder does not reload it, so a recycled holder
 * keeps the page it first showed. Links followed inside the page are handed to other apps instead
 * of loading in the WebView.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.skin.SkinThemeHelper;
import com.e_i.presse.repository.portal.items.DigitekaItem;
import com.e_i.presse.view.contentlist.viewholder.portal.PortalViewHolderBase;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.DigitekaWebInterface;

public class DigitekaBlockViewHolder extends PortalViewHolderBase<DigitekaItem> implements DigitekaWebInterface.Listener {

    private WebView webView;
    /**
     * Set by onPageFinished and never reset. bindView therefore loads the page once per holder, or
     * again only if it is bound before the first load finishes.
     */
    private boolean isWebViewLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    public DigitekaBlockViewHolder(@NonNull View itemView) {
        super(itemView);

        webView = itemView.findViewById(R.id.digiteka_webview);
        // Wide viewport with overview mode lets the page scale to the block's width.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge gets this holder as its listener, so playback reported by page script arrives
        // at playerHasPlayed.
        webView.addJavascriptInterface(new DigitekaWebInterface(this), "DigitekaWebInterface");
        webView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // From here on, bindView skips rebuilding, so rebinding to another item does not
                // restart the player.
                isWebViewLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page attempts is sent to an external app. Returning true
                // keeps the player page in place. A URL that no app handles is ignored.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app handles this URL; the player page stays as it is.
                }
                return true;
            }
        });
    }

    public static DigitekaBlockViewHolder newInstance(ViewGroup parent) {
        // Inflates the player block layout into the parent and wraps it in a new holder.
        return new DigitekaBlockViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.block_digiteka_smart_player_layout));
    }

    @Override
    public void bindView(@NonNull DigitekaItem item) {
        if (!isWebViewLoaded) {
            // The chosen value becomes the wrapper's max-width in pixels: 690 on tablets and 414
            // on phones.
            String bannerSize = itemView.getContext().getResources().getBoolean(R.bool.is_tablet) ? "690" : "414";

            // Defaults to an empty string so that an absent id is written into the script as empty
            // quotes rather than the text null that String.format would produce.
            String adId = "";
            if (!StringUtils.isEmpty(SessionData.getUserAdIdForDigiteka())) {
                adId = SessionData.getUserAdIdForDigiteka();
            }

            String gdpr = "";

            if (SessionData.getUserAuthorisation() != null && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getEncodedConsentString())) {
                gdpr = SessionData.getUserAuthorisation().getEncodedConsentString();
            }

            String zone = itemView.getContext().getString(R.string.digiteka_zone);

            // Used as the canonical link: the site base plus the item's portal path, or the bare
            // base when that path is empty.
            String itemUrl = !StringUtils.isEmpty(item.getPortalUrl()) ? ApplicationData.getWebsiteBaseUrl().concat(item.getPortalUrl()) : ApplicationData.getWebsiteBaseUrl();

            // The page sets the player's configuration variables first and then appends the player
            // script to head, so those variables exist when the script runs.
            @SuppressWarnings("SpellCheckingInspection") String baseURL = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    String.format("<style>" +
                            "#ultimedia_wrapper{" +
                            "max-width: %spx;" +
                            "margin: auto;" +
                            "}" +
                            "</style>", bannerSize) +
                    "<meta name='viewport' content='width=device-width, initial-scale=1' id='mvp' />" +
                    String.format("<link rel='canonical' href='%s'>", itemUrl) +
                    "</head>" +
                    "<body>" +
                    "<div id='ultimedia_wrapper'></div>" +
                    "<script>" +
                    "var ULTIMEDIA_target = 'ultimedia_wrapper';" +
                    String.format("var ULTIMEDIA_mdtk = '%s';", ApplicationData.getDigitekaAppMDTK()) +
                    String.format("var ULTIMEDIA_zone = '%s';", zone) +
                    "var ULTIMEDIA_async = 'true';" +
                    String.format("var ULTIMEDIA_idfa = '%s';", adId) +
                    String.format("var ULTIMEDIA_gdprconsentstring = '%s';", gdpr) +
                    String.format("var ULTIMEDIA_urlfacebook = '%s';", ApplicationData.getWebsiteBaseUrl() + item.getPortalUrl()) +
                    "var scriptURL = 'https://www.ultimedia.com/js/common/smart.js';" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.src = scriptURL;" +
                    "var head = document.getElementsByTagName('head')[0];" +
                    "head.appendChild(script);" +
                    "</script>" +
                    "</body>" +
                    "</html>";

            // The site base URL, passed through the consent helper's addDisableNoticeParam,
            // becomes the page's origin for relative requests. A null MIME type makes WebView
            // treat the data as HTML.
            webView.loadDataWithBaseURL(DidomiHelper.INSTANCE.addDisableNoticeParam(ApplicationData.getWebsiteBaseUrl()), baseURL, null, null, null);
        }
    }

    /**
     * Skin changes leave the page untouched; only the background colour set in the constructor
     * applies.
     */
    @Override
    public void applySkin(@NonNull SkinThemeHelper.SkinTheme theme) {
        //Not useful
    }

    @Override
    public void playerHasPlayed() {
        // Reached through the script bridge when the page reports that playback started, and only
        // records an analytics event.
        AnalyticsHelper.INSTANCE.tagUserHasLaunchedDigitekaPlayerOnHomePage();
    }
}
