package com.e_i.presse.view.contentlist;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.List;

/**
 * What the activity does for the content lists: open a content among its list, add it to or remove
 * it from the read-later list, follow a link.
 */
public interface ContentListFragmentListener extends FragmentBaseListener {
    void userHasClickedOnContent(List<ContentLight> contents, int position, UserPath userPath);

    void userHasClickedOnReadLaterButton(ContentLight contentLight);

    void userHasClickedOnLink(Link link);

    void userHasClickedOnLink(String link);

    void userHasClickedOnFolderReadMore(String url);

    void userHasClickedOnGoToLibra(String editionBaseUrl);

    void userHasClickedOnGenericModule(String url);
}
