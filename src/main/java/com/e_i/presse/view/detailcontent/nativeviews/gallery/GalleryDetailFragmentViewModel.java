/*
 * Provides the gallery detail screen's view model as a thin subclass of
 * NativeContentDetailFragmentViewModel. A nested Factory gathers repositories and helpers from the
 * application, together with the screen's content, content list and user path. Its create method
 * passes all of them to the private constructor. The subclass adds no items of its own, turns
 * partner ads on and asks for ads before the stand first, and every other behaviour comes from the
 * base class.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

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

class GalleryDetailFragmentViewModel extends NativeContentDetailFragmentViewModel {


    /**
     * Private, so instances are built only by Factory.create, which as a nested class can reach
     * this constructor.
     */
    private GalleryDetailFragmentViewModel(final ContentRepository contentRepository,
                                           final ZoomRepository zoomRepository,
                                           final ContentBase currentContent,
                                           final List<ContentLight> contentList,
                                           final ReadLaterHelper readLaterHelper,
                                           final UserRepository userRepository,
                                           final GlobalConfigurationRepository globalConfigurationRepository,
                                           final UserCapabilitiesHelper userCapabilitiesHelper,
                                           final SuggestionHelper suggestionHelper,
                                           final UserPath userPath) {
        // Forwards every dependency unchanged to the base class. The final argument is true here,
        // while the audio view model passes false.
        super(contentRepository, zoomRepository, currentContent, contentList, readLaterHelper,
                userRepository,
                globalConfigurationRepository,
                userCapabilitiesHelper,
                suggestionHelper,
                userPath,
                true);
    }

    @Override
    public void addSpecificityOfContent(@NonNull final List<NativeItem> fullList) {
    }

    @Override
    public boolean mustDisplayPartnerAds() {
        // True here pairs with the gallery fragment, which creates a GALLERY-mode partner ad
        // loader and hands it to the adapter.
        return true;
    }

    @Override
    public boolean shouldAdBeDisplayedBeforeStandFirst() {
        // True, the same answer as the audio view model.
        return true;
    }

    /**
     * Captures its dependencies once, at construction. Everything except the content, content list
     * and path is read from the application at that point, so each call to create reuses the same
     * references.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ContentRepository contentRepository;
        private final ZoomRepository zoomRepository;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final ReadLaterHelper readLaterHelper;
        private final UserRepository userRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;

        public Factory(@NonNull final BaseApplication application,
                       @NonNull final ContentBase currentContent,
                       final List<ContentLight> contentList,
                       final UserPath userPath) {
            this.contentRepository = application.getContentRepository();
            this.zoomRepository = application.getZoomRepository();
            this.readLaterHelper = application.getReadLaterHelper();
            // The content, list and path are stored as given, and each view model this factory
            // creates receives them as they are.
            this.content = currentContent;
            this.contentList = contentList;
            this.userRepository = application.getUserRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.suggestionHelper = application.getSuggestionHelper();
            this.path = userPath;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a GalleryDetailFragmentViewModel. Because the
            // cast is unchecked, this factory only fits requests for
            // GalleryDetailFragmentViewModel.class; any other class would fail only where the
            // result is used.
            return (T) new GalleryDetailFragmentViewModel(this.contentRepository, this.zoomRepository,
                    this.content,
                    this.contentList,
                    this.readLaterHelper,
                    this.userRepository,
                    this.globalConfigurationRepository,
                    this.userCapabilitiesHelper,
                    this.suggestionHelper,
                    this.path);
        }
    }
}
