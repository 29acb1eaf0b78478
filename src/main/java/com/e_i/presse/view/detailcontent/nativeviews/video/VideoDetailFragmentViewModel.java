/*
 * Sets up the shared native detail view model for video content. The nested factory reads the
 * repositories and helpers from the application once, when it is built. It keeps them with the
 * content, content list and user path, and passes them all to the private constructor when the
 * provider asks for a model. The overrides turn off partner ads, add no video-specific items and
 * place the ad before the standfirst.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

import java.util.List;

class VideoDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {

    /**
     * Factory handed to ViewModelProvider; the constructor is private, so this is how instances
     * are made.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ContentRepository contentRepository;
        private final ZoomRepository zoomRepository;
        private final ReadLaterHelper readLaterHelper;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserRepository userRepository;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final UserPath path;

        /**
         * Services are fetched from the application here, at construction time, and not when the
         * model is created.
         */
        public Factory(@NonNull BaseApplication application,
                       @NonNull ContentBase content,
                       List<ContentLight> contentList,
                       UserPath path) {
            this.contentRepository = application.getContentRepository();
            this.zoomRepository = application.getZoomRepository();
            this.readLaterHelper = application.getReadLaterHelper();
            this.content = content;
            this.contentList = contentList;
            this.userRepository = application.getUserRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.suggestionHelper = application.getSuggestionHelper();
            this.path = path;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked, so a VideoDetailFragmentViewModel is built for any
            // request. The unchecked cast to T only fails at the caller's use, if T is another
            // type.
            return (T) new VideoDetailFragmentViewModel(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path);
        }
    }

    /**
     * Private, so instances come only from the factory.
     */
    private VideoDetailFragmentViewModel(@NonNull ContentRepository contentRepository,
                                         @NonNull ZoomRepository zoomRepository,
                                         @NonNull ContentBase content,
                                         List<ContentLight> contentList,
                                         @NonNull ReadLaterHelper readLaterHelper,
                                         @NonNull UserRepository userRepository,
                                         @NonNull GlobalConfigurationRepository globalConfigurationRepository,
                                         @NonNull UserCapabilitiesHelper userCapabilitiesHelper,
                                         @NonNull SuggestionHelper suggestionHelper,
                                         @NonNull UserPath path) {
        // Arguments are reordered for the base, with content and list ahead of the helpers. A
        // fixed false is added last for every video model.
        super(contentRepository, zoomRepository, content, contentList, readLaterHelper, userRepository, globalConfigurationRepository, userCapabilitiesHelper, suggestionHelper, path, false);
    }

    @Override
    public boolean mustDisplayPartnerAds() {
        // Always false: video pages show no partner ads, in line with the fragment supplying no
        // partner loader.
        return false;
    }

    /**
     * Leaves fullList unchanged, so the video page holds only the items the base builds.
     */
    @Override
    public void addSpecificityOfContent(List<NativeItem> fullList) {
        // Nothing specific for video content
    }

    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        // Always true, so on video pages the ad goes ahead of the standfirst.
        return true;
    }

}
