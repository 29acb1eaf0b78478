/*
 * Builds the HTML of an article page. It passes the templates, the article, the current zoom, the
 * width given at creation, the subscriber state, the ad configuration and the tablet flag to the
 * template helper. The constructor takes every repository and helper from the application. The
 * nested factory holds the constructor arguments so ViewModelProvider can create the instance.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.helpers.suggestion.UserPath;

import java.util.List;

/**
 * View model of an article: the page is the article template filled with the article.
 */
class ArticleDetailFragmentViewModel extends WebContentDetailFragmentViewModel {

    /**
     * Fixed at creation, so a later change in available width does not reach the page HTML built
     * here.
     */
    private final int width;

    private ArticleDetailFragmentViewModel(BaseApplication application, ContentBase contentBase, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
        super(application.getContentRepository(), application.getTemplateRepository(), application.getZoomRepository(), application.getUserRepository(),
                application.getGlobalConfigurationRepository(), application.getSkinRepository(), application.getWebMenuRepository(), application.getAdConfigurationRepository(),
                application.getTemplateHelper(), contentBase, contentList, application.getReadLaterHelper(), application.getUserCapabilitiesHelper(),
                application.getSuggestionHelper(), path, isTablet);
        this.width = width;
    }

    @Override
    public LiveData<String> getHtmlFromTemplateList(TemplateList templateList, GlobalConfiguration globalConfiguration) {
        // The content is cast to Article, so a content of any other type throws ClassCastException
        // here. Zoom and subscriber state are read on each call, while width and the tablet flag
        // come from creation.
        return templateHelper.getArticleHtml(templateList, (Article) content, zoomRepository.getZoomValue(), width, userCapabilitiesHelper.handleAsSubscriber(), getAdConfigurationValue(), isTablet);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final BaseApplication application;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final int width;
        private final UserPath path;
        private final boolean isTablet;

        /**
         * The content is marked non-null; the list and path are only stored and handed to the view
         * model unchanged.
         */
        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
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
            // The requested class is not checked: every modelClass gets an
            // ArticleDetailFragmentViewModel, returned as T through the unchecked cast.
            return (T) new ArticleDetailFragmentViewModel(application, content, contentList, width, path, isTablet);
        }
    }
}
