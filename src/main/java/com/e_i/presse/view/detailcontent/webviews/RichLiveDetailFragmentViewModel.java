/*
 * Backs the detail screen of a rich live: it builds the page HTML through the template helper,
 * with the content cast to RichLive, and can fetch the live again from the content repository. The
 * fields it uses, such as content, templateHelper, zoomRepository and contentRepository, come from
 * the parent view model. A reload attaches the repository's LiveData to contentLiveData, waits for
 * a final resource, detaches it, and posts the data only on success. The constructor is private,
 * so the nested Factory builds the view model and passes its arguments through unchanged.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.RichLive;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.suggestion.UserPath;

import java.util.List;

/**
 * View model of a rich live: the page is the live template filled with its instants. The live can
 * be loaded again; each successful reload is posted on {@link #getContentLiveData()}.
 */
public class RichLiveDetailFragmentViewModel extends RichContentDetailFragmentViewModel {

    /**
     * A mediator, so each reload can attach its own repository source. It stays without a value
     * until a reload succeeds.
     */
    private final MediatorLiveData<ContentBase> contentLiveData = new MediatorLiveData<>();

    private RichLiveDetailFragmentViewModel(BaseApplication application, ContentBase contentBase, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
        super(application, contentBase, contentList, width, path, isTablet);
    }

    @Override
    public LiveData<String> getHtmlFromTemplateList(TemplateList templateList, GlobalConfiguration globalConfiguration) {
        // The cast requires content to be a RichLive; any other ContentBase type throws
        // ClassCastException here. Zoom and subscriber status are read at call time, so HTML built
        // earlier keeps the values it was built with.
        return templateHelper.getRichLiveHtml(templateList, (RichLive) content, getSkin(), getWidth(), zoomRepository.getZoomValue(), userCapabilitiesHelper.handleAsSubscriber(), getAdConfigurationValue(), isTablet, shouldDisplayPartnerAds(), isInDarkMode);
    }

    public LiveData<ContentBase> getContentLiveData() {
        return contentLiveData;
    }

    /**
     * Loads the live again from its URL. A failed load posts nothing.
     */
    public void updateContent() {
        // Without content there is no URL to reload from, so nothing is fetched and nothing is
        // posted.
        if (content == null) {
            return;
        }
        final LiveData<ResourceBase<ContentBase>> source = contentRepository.getContent(content.getUrl());
        contentLiveData.addSource(source, resource -> {
            if (resource != null && resource.isFinal()) {
                // The source is detached on its first final resource, so later emissions of that
                // LiveData cannot post again and each reload's source stays attached only until it
                // finishes.
                contentLiveData.removeSource(source);
                if (resource.isSuccess() && resource.getData() != null) {
                    // Only a successful resource with non-null data reaches observers; an error or
                    // empty result leaves the last posted content in place.
                    contentLiveData.postValue(resource.getData());
                }
            }
        });
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final BaseApplication application;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final int width;
        private final UserPath path;
        private final boolean isTablet;

        public Factory(@NonNull BaseApplication application, ContentBase content, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
            this.application = application;
            this.content = content;
            this.contentList = contentList;
            this.width = width;
            this.path = path;
            this.isTablet = isTablet;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored: this factory always builds a RichLiveDetailFragmentViewModel
            // from the values it was given.
            return (T) new RichLiveDetailFragmentViewModel(application, content, contentList, width, path, isTablet);
        }
    }
}
