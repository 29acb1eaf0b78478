/*
 * Prepares what a video screen shows for one piece of content. When the content is a Video from
 * the provider named by DIGITEKA_PROVIDER and the session holds a non-empty encoded consent
 * string, it builds an HTML page around an iframe whose source carries that consent and a referer.
 * Otherwise it exposes the plain source URL. At most one of the two LiveData fields is created per
 * instance, and neither is for non-Video content, so the unused getter returns null; instances
 * come only through Factory, since the constructor is private.
 */
package com.e_i.presse.view.contentviewer.video;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.core.utils.StringUtils;

class VideoFragmentViewModel extends ViewModel {

    private static final String URL_REFERER_FLAG = "urlfacebook";
    private static final String USER_CONSENT_FLAG = "gdprconsentstring";
    private static final String DIGITEKA_PROVIDER = "digiteka";

    private ContentBase contentBase;
    private MutableLiveData<String> digitekaIframe;
    private MutableLiveData<String> urlVideo;

    private VideoFragmentViewModel(ContentBase contentBase) {
        if (contentBase instanceof Video) {
            Video video = (Video) contentBase;
            String url = video.getSource();

            // All three conditions must hold; a null authorisation or an empty consent string
            // sends the video to the plain URL branch below.
            if (video.getProvider().equals(DIGITEKA_PROVIDER) && SessionData.getUserAuthorisation() != null && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getEncodedConsentString())) {
                digitekaIframe = new MutableLiveData<>();
                String consentString = SessionData.getUserAuthorisation().getEncodedConsentString();
                String refererUrl = video.getUrl();

                String source;

                try {
                    source = Uri.parse(url).buildUpon()
                            .appendPath(USER_CONSENT_FLAG)
                            .appendPath(consentString)
                            .appendQueryParameter(URL_REFERER_FLAG, refererUrl)
                            .build().toString();
                } catch (Exception e) {
                    // If building the URI throws, the iframe still loads the unmodified source,
                    // only without consent or referer.
                    source = video.getSource();
                }

                // postValue stores the page as the latest value, so an observer that subscribes
                // after construction still receives it; the canonical link and the iframe referer
                // both use the same page URL.
                digitekaIframe.postValue("<!DOCTYPE html>" +
                                "<html>" +
                                "<head>" +
                                "<meta name='viewport' content='width=device-width, initial-scale=1' id='mvp' />" +
                                "<link rel='canonical' href='" + refererUrl + "'>" +
                                "</head>" +
                                "<body style='margin:0;padding:0;'>" +
                                "<iframe " +
                                "id=\u2019um_ultimedia_wrapper_iframeUltimedia\u2019" +
                                " " +
                                "style='position:absolute;top:0;left:0;width:100%;height:100%;' " +
                                "frameborder='0' scrolling='no' " +
                                "marginwidth='0' marginheight='0' hspace='0' vspace='0' " +
                                "allowfullscreen='true' " +
                                "allow='autoplay'" + "src='" + source + "'/>" + "</div>" +
                                "</body>" +
                                "</html>");
            } else {
                urlVideo = new MutableLiveData<>();
                urlVideo.postValue(url);
            }
        }

        // Stored for every content type, including non-Video ones that get neither LiveData.
        this.contentBase = contentBase;
    }

    public ContentBase getContent() {
        return contentBase;
    }

    public LiveData<String> getDigitekaIframe() {
        return digitekaIframe;
    }

    public LiveData<String> getUrlVideo() {
        return urlVideo;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ContentBase contentBase;

        public Factory(ContentBase contentBase) {
            this.contentBase = contentBase;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored, so the unchecked cast only holds when VideoFragmentViewModel
            // is the class requested.
            return (T) new VideoFragmentViewModel(contentBase);
        }
    }

}
