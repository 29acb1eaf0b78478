/*
 * Declares the callbacks a content detail screen sends up to its host activity when the user acts
 * on it. Each callback carries only what the host needs to act, such as a content, a link, a menu,
 * a skin key or a URL.
 */
package com.e_i.presse.view.detailcontent;

import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.List;

/**
 * What every content detail screen asks of its host activity.
 */
public interface ContentDetailFragmentListener extends FragmentBaseListener {
    void userHasClickedOnCmpButton();

    void userHasClickedOnComments(ContentBase content);

    void userHasClickedOnConnexion();

    void userHasClickedOnDisplaySettingsButton();

    void userHasClickedOnGoToPortal(String skinKey);

    void userHasClickedOnKeyword(MenuListContent menu);

    void userHasClickedOnLink(Link link);

    /**
     * Variant taking a raw link string with its display label, next to the overload that takes a
     * Link object.
     */
    void userHasClickedOnLink(String link, String label);

    void userHasClickedOnReadLaterButton(ContentBase content);

    /**
     * The overloads take either a full ContentBase or a ContentLight of the kind used in lists.
     */
    void userHasClickedOnReadLaterButton(ContentLight content);

    void userHasClickedOnRelatedContent(ContentLight content);

    void userHasClickedOnSubscribeButton(String url);

    /**
     * Passes the clicked suggestion together with the user path and the whole list it was picked
     * from.
     */
    void userHasClickedOnSuggestedContent(ContentLight content, UserPath userPath, List<ContentLight> contents);
}
