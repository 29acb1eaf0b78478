/*
 * Declares the callbacks through which portal list rows report user actions (content, links, kiosk
 * promo, consent, read later, voting, nested scrolling) to a host. They sit on top of the loader
 * adapter's own listener callbacks.
 */
package com.e_i.presse.view.contentlist.portal

import com.e_i.presse.view.PagedListWithLoaderAdapterBase

interface PortalAdapterListenerBase : PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {

    fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String)

    /**
     * Defaults declared in an interface apply at call sites, and overrides cannot redeclare them,
     * so an omitted subPosition arrives as null.
     */
    fun userHasClickedOnContent(position: Int, subPosition: Int? = null)

    fun userHasClickedOnLink(position: Int, subPosition: Int? = null)

    /**
     * This overload is resolved by parameter type, String instead of Int, against the
     * position-based variant.
     */
    fun userHasClickedOnLink(url: String)

    fun userHasClickedOnAlternateContentSeeAll(position: Int)

    fun userHasClickedOnEntity(position: Int, subPosition: Int)

    fun userHasClickOnVoteOption(position: Int, subPosition: Int)

    fun userHasClickedOnKioskPromoProduct(position: Int)

    fun userHasClickedOnKioskPromoItemCancelButton(position: Int)

    fun userHasClickedOnKioskPromoGoToKiosk(buttonText : String?)

    fun userHasClickedOnCmpAuthorizeAll()

    /**
     * Consent for external content is passed as lists of purpose and vendor IDs.
     */
    fun userHasClickedOnCmpAuthorizeExternalContent(purposeIds: List<String>, vendorIds: List<String>)

    fun userHasClickedOnCmpShowNotice()

    fun userHasClickedOnReadLaterButton(position: Int, subPosition : Int? = null, isSelected: Boolean)

    fun userHasNestedScrolled(position: Int, scrollPosition: Int)

    fun disableListScroll(value: Boolean)

    fun userHasScrolledKioskPromo()

    fun lastContentOfPageHasBeenBound(position: Int)

    fun userHasClickedOnGenericModule(moduleTitle: String?, buttonLabel: String?, buttonUrl: String, moduleIndex: Int)
}
