/*
 * Supplies the web detail screen for an accessible article. It builds its view model through a
 * factory scoped to this fragment, leaves every link to the base handling and asks for the view
 * count to be incremented.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;

/**
 * An article the reader has access to, rendered from the article template. Its links are those of
 * the base screen.
 */
public class ArticleDetailFragment extends WebContentDetailFragment<ArticleDetailFragment.Listener, ArticleDetailFragmentViewModel> {

    public interface Listener extends ContentDetailFragmentListener {
    }

    @Override
    public ArticleDetailFragmentViewModel createViewModel() {
        ArticleDetailFragmentViewModel.Factory factory = new ArticleDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getAvailableWidth(), getUserPath(), deviceIsTablet());
        // ViewModelProvider returns this fragment's existing instance when there is one, so the
        // factory's content, width and flags count only at first creation.
        return new ViewModelProvider(this, factory).get(ArticleDetailFragmentViewModel.class);
    }

    @Override
    public boolean hasHandledLink(Uri url) {
        // Returning false for every URL reports each link as unhandled here.
        return false;
    }

    @Override
    public boolean shouldIncrementViewCount() {
        // Unlike RestrictedDetailFragment, reading an article counts as a view.
        return true;
    }
}
