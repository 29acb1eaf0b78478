package com.e_i.presse.view.contentlist;

import com.e_i.presse.view.PagedListWithLoaderAdapterBase;

/**
 * Clicks on the rows of a content list, by adapter position.
 */
public interface ContentListAdapterListenerBase extends PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {
    void userHasClickedOnContent(int position);

    void userHasClickedOnReadLaterButton(int position, boolean wantToAddToReadLater);

    void userHasClickedOnLink(String link);

    /** The link linkPosition (null: the only one) of the row at position. */
    void userHasClickedOnLink(int position, Integer linkPosition);

    void userHasClickedOnListLink(int position, int relatedPosition);

    void userHasClickedOnGenericModule(String title, String ctaLabel, String ctaLink, int position);

    void userHasClickedOnGoToLibra(String editionRelativeBaseUrl);
}
