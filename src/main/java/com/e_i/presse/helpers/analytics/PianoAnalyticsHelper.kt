/*
 * Builds and sends analytics events through the Piano Analytics SDK for screens, clicks, on-site
 * promotions, paywalls and in-app purchases. Public tag methods each assemble a property map from
 * the string constants below and hand it to a few private senders: tagScreen for page.display,
 * tagAction and tagNavigation for clicks, tagSelfPromotion and tagPublisher methods for on-site
 * ads, and tagEvents for e-commerce batches. Every path ends in tagEvent or tagEvents, which send
 * nothing until initialize has succeeded. State is shared across calls. The last page display's
 * dimensions, page and event URL are merged into every later non-page event. Notification source
 * properties wait for the next screen, and a cart id links a checkout to its purchase.
 */
package com.e_i.presse.helpers.analytics

import android.content.Context
import android.net.Uri
import android.text.Html

import androidx.appcompat.app.AppCompatDelegate

import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.utils.ContentUtils
import com.e_i.presse.view.utils.DateToStringUtils
import com.ei.utils.Log

import io.piano.analytics.Configuration
import io.piano.analytics.Event
import io.piano.analytics.PianoAnalytics

import java.util.Date
import java.util.UUID

/**
 * Helper pour l'intégration de XITI et PianoAnalytics
 */
object PianoAnalyticsHelper {
    const val DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"
    /**
     * Public key. It starts with "dimension", so setPageContext keeps it as page context whenever
     * it reaches a page.display.
     */
    const val PUBLICATION_DATE_DIMENSION_KEY = "dimension22"

    /**
     * Relative screen paths. Each one becomes the page property of a page.display and, once
     * getEventUrl prefixes the website base URL, its event_url unless the caller supplies one.
     */
    private const val DISPLAY_SETTINGS_SCREEN_URL = "/settings/affichage"
    private const val FRONT_PAGE_SETTINGS_SCREEN_URL = "/settings/une"
    private const val NOTIFICATION_SETTINGS_SCREEN_URL = "/settings/notification"
    /**
     * Pattern with one %s that tagElectionNotificationSettingsScreen fills with the election key,
     * so key "x" gives "/settings/elections/x".
     */
    private const val ELECTION_NOTIFICATION_SETTINGS_SCREEN_URL_BASE = "/settings/elections/%s"
    private const val DIDOMI_SETTINGS_SCREEN_URL = "/settings/rgpd"
    private const val HISTORY_SETTINGS_SCREEN_URL = "/settings/historique"
    private const val INAPP_SCREEN_URL = "/nos-offres-abonnements-app"
    private const val MENU_SCREEN_URL = "/menu"
    private const val MYNEWS_SCREEN_URL = "/mesactus"
    private const val SEARCH_SCREEN_URL = "/recherche"
    private const val SETTINGS_SCREEN_URL = "/settings"
    private const val SETTINGS_INAPP_SCREEN_URL = "/settings/achatinapp"
    /**
     * The kiosk tab destination and KIOSK_SCREEN_URL hold the same path, so a kiosk tab click and
     * the kiosk screen report the same URL.
     */
    private const val TAB_BAR_VAl_KIOSK_URL = "/kiosk"
    /**
     * Alias of the my-news screen path, so the tab click and the screen share one value.
     */
    private const val TAB_BAR_VAl_MY_NEWS_URL = MYNEWS_SCREEN_URL
    private const val TAB_BAR_VAl_TIMELINE_URL = "/fil-info"
    private const val TAB_BAR_VAl_MENU_URL = MENU_SCREEN_URL
    private const val KIOSK_SCREEN_URL = "/kiosk"
    private const val CITY_SEARCH_SCREEN_URL = "/citylist"
    private const val KIOSK_EDITION_SETTINGS_SCREEN_URL = "/settings/edition_favorite"
    private const val LIBRARY_SCREEN_URL = "/bibliotheque"
    private const val CONNECTION_SCREEN_URL = "/e-services/Login"
    private const val READ_LATER_SCREEN_URL = "/mes-articles-a-lire-plus-tard"
    /**
     * Two-slot pattern filled by tagPdfReaderScreen with the edition code and a date string
     * produced by DateToStringUtils.
     */
    private const val PDF_READER_SCREEN_URL_BASE = "/pdf/%s/%s"
    private const val RATING_SCREEN_URL = "/rate"
    private const val FUNERAL_SCREEN_URL = "/obseques"
    private const val OBITUARY_SCREEN_URL = "/avis-de-deces"
    private const val PROFILE_SCREEN_URL = "/espace-client/accueil"

    /**
     * Custom dimension keys. filterKioskPromoDimensions copies only MAIN_THEMATIC_DIMENSION_KEY
     * and PAGE_TYPE_DIMENSION_KEY, and setPageProperties writes both of them for fixed screens.
     */
    private const val MAIN_THEMATIC_DIMENSION_KEY = "dimension15"
    private const val PAGE_TYPE_DIMENSION_KEY = "dimension24"
    private const val FRONT_PAGE_NAME_DIMENSION_KEY = "dimension35"
    private const val MY_NEWS_SIZE_DIMENSION_KEY = "dimension36"
    private const val NUMBER_OF_CONTENTS_DIMENSION_KEY = "dimension41"
    /**
     * Set as a persistent property by setUserEdition, and included in exempt mode by initialize
     * together with color_mode.
     */
    private const val PROFILE_EDITION_DIMENSION_KEY = "dimension44"

    /**
     * initialize includes this property in both exempt and opt-out modes. It is the only key
     * listed for opt-out.
     */
    private const val STC_DEVICE_KEY = "stc/device"

    // Events
    private const val EVENTS_ALL = "*"

    /**
     * Event names passed to the SDK. tagEvent and tagEvents treat page.display specially: it
     * replaces the stored page context instead of receiving it.
     */
    private const val EVENT_ACTION = "click.action"
    private const val EVENT_NAVIGATION = "click.navigation"
    private const val EVENT_PAGE_DISPLAY = "page.display"

    /**
     * Publisher events are sent by tagPublisherClick and tagPublisherDisplay, which force
     * onsitead_type to Publisher. Self-promotion events go through tagSelfPromotionClick and
     * tagSelfPromotionDisplay, except tagInAppPurchaseAccountScreen, which calls tagEvent
     * directly.
     */
    private const val EVENT_PUBLISHER_CLICK = "publisher.click"
    private const val EVENT_PUBLISHER_DISPLAY = "publisher.impression"
    private const val EVENT_SELF_PROMOTION_CLICK = "self_promotion.click"
    private const val EVENT_SELF_PROMOTION_DISPLAY = "self_promotion.impression"

    private const val EVENT_SEARCH_CLICK = "internal_search_result.click"
    private const val EVENT_SEARCH_DISPLAY = "internal_search_result.display"

    /**
     * E-commerce events. add_to_cart and cart.payment go out together at checkout; purchased and
     * transaction.confirmation go out together at purchase. Both pairs are sent through tagEvents.
     */
    private const val EVENT_PRODUCT_ADD = "product.add_to_cart"
    private const val EVENT_PRODUCT_DISPLAY = "product.display"
    private const val EVENT_PRODUCT_PURCHASED = "product.purchased"
    private const val EVENT_TRANSACTION_CONFIRMED = "transaction.confirmation"
    private const val EVENT_CART_PAYMENT = "cart.payment"

    /**
     * Sent by tagUserChangeThemeSetting with color_mode as its only own property.
     */
    private const val EVENT_SWITCH_THEME = "switch.color_mode"

    // Common properties
    private const val COMMON_PROP_CLICK = "click"
    private const val COMMON_PROP_CLICK_TEXT = "click_text"
    private const val COMMON_PROP_CLICK_URL = "click_url"
    private const val COMMON_PROP_CLICK_ITEM_TYPE = "click_item_type"
    private const val COMMON_PROP_CLICK_ITEM_DETAIL = "click_item_detail"
    private const val COMMON_PROP_CLICK_CHAPTER1 = "click_chapter1"
    private const val COMMON_PROP_CLICK_CHAPTER2 = "click_chapter2"
    /**
     * goal_type is set only by tagMenuEditionSelection.
     */
    private const val COMMON_PROP_GOAL_TYPE = "goal_type"
    private const val COMMON_PROP_PAGE = "page"
    private const val COMMON_PROP_PAGE_CHAPTER1 = "page_chapter1"
    private const val COMMON_PROP_PAGE_CHAPTER2 = "page_chapter2"
    /**
     * tagScreen fills event_url from the screen URL when no earlier source set it, and
     * setPageContext keeps it as context for later events.
     */
    private const val COMMON_PROP_EVENT_URL = "event_url"
    /**
     * Source keys share the src_ prefix. convertTrackingProperties maps utm_ and at_ parameters
     * onto it, and tagScreen adds src_force true whenever any src_ key is present and src_force is
     * not.
     */
    private const val COMMON_PROP_SOURCE_CREATION = "src_creation"
    private const val COMMON_PROP_SOURCE_MEDIUM = "src_medium"
    private const val COMMON_PROP_SOURCE_CAMPAIGN = "src_campaign"
    private const val COMMON_PROP_SOURCE_FORCE = "src_force"
    /**
     * color_mode is both a persistent property written by setColorMode and the own property of the
     * switch.color_mode event. initialize includes it in exempt mode.
     */
    private const val COMMON_PROP_COLOR_MODE = "color_mode"
    /**
     * Joins the parts of composite values, e.g. "Article :: 2" in tagContentOpeningInPortal or
     * "block :: folder" in the menu helpers.
     */
    private const val COMMON_PROP_SEPARATOR = " :: "

    /**
     * Targets of convertTrackingProperties: utm_source is renamed src_detail, while utm_term and
     * utm_content gain the src_ prefix in front of their full name.
     */
    private const val SRC_DETAIL_TRACKING_PROPERTIES = "src_detail"
    private const val UTM_TERM_TRACKING_PROPERTIES = "utm_term"
    private const val UTM_CONTENT_TRACKING_PROPERTIES = "utm_content"
    private const val UTM_SOURCE_TRACKING_PROPERTIES = "utm_source"

    // OnSiteAd properties
    private const val ONSITEAD_PROP_TYPE = "onsitead_type"
    /**
     * The base-property builders below fill type, category, campaign and format or variant of
     * on-site ad events. Callers add creation, URL or click details.
     */
    private const val ONSITEAD_PROP_FORMAT = "onsitead_format"
    private const val ONSITEAD_PROP_CATEGORY = "onsitead_category"
    private const val ONSITEAD_PROP_CAMPAIGN = "onsitead_campaign"
    private const val ONSITEAD_PROP_VARIANT = "onsitead_variant"
    private const val ONSITEAD_PROP_CREATION = "onsitead_creation"
    private const val ONSITEAD_PROP_ADVERTISER = "onsitead_advertiser"
    private const val ONSITEAD_PROP_URL = "onsitead_url"

    // Common property values
    private const val HEADER_CONTENT_VAL = "Article"
    private const val HEADER_CONTENT_VAL_FOLDER = "dossier"
    private const val HEADER_CONTENT_VAL_REGULAR = "chapo"
    private const val HEADER_CONTENT_VAL_MAIN = "article principal"
    private const val HEADER_CONTENT_VAL_NAME = "clic affichage premier article"
    private const val HEADER_CONTENT_VAL_FOLDER_READ_MORE_TEXT = "voir tout"
    /**
     * Filled by tagFolderContentOpening with the one-based position, so contentIndex 0 gives "lien
     * 1".
     */
    private const val HEADER_CONTENT_VAL_FOLDER_ITEM_BASE = "lien %s"
    private const val HEADER_CONTENT_VAL_FOLDER_READ_MORE = "voir le dossier"

    private const val MENU_ITEM_VAL_NAME = "Menu"
    private const val MENU_ITEM_VAL_CLICK_NAME = "Clic Menu"
    private const val MENU_HORIZONTAL_ITEM_VAL_NAME = "Menu horizontal"
    private const val MENU_ITEM_VAL_SWIPE_NAME = "Swipe"
    private const val MENU_ITEM_VAL_HIGHLIGHTED = "format specifique"
    private const val MENU_ITEM_VAL_LIST = "Liste"
    private const val MENU_ITEM_VAL_SEARCH = "Rechercher un article"
    private const val MENU_ITEM_VAL_LAST_CONTENT = "derniers contenus"
    private const val MENU_ITEM_VAL_LIST_CONTENT = "liste de contenus"
    private const val MENU_ITEM_VAL_LIST_BY_BLOCK = "rubrique"
    private const val MENU_ITEM_VAl_FOLD = "Plier"
    private const val MENU_ITEM_VAl_UNFOLD = "Deplier"
    private const val MENU_ITEM_VAL_EXTERNAL_LINK = "lien externe"
    private const val MENU_ITEM_VAL_PORTAL_LINK = "portail"
    private const val MENU_ITEM_VAL_PORTAL_LINK_CLICK_NAME = "Clic Menu événementiel"
    private const val MENU_ITEM_VAL_PROFILE = "Mon espace client"
    private const val MENU_ITEM_VAL_SUBSCRIBE = "S'abonner"
    private const val MENU_ITEM_VAL_LOG_OUT = "Se deconnecter"
    private const val MENU_ITEM_VAL_CONNECTION = "Se connecter"
    private const val MENU_ITEM_VAL_SETTINGS = "Reglage"
    private const val MENU_ITEM_VAL_EDITION = "edition"
    private const val MENU_ITEM_VAL_EDITION_SELECTION_NAME = "Choisir édition favorite"
    private const val MENU_ITEM_VAL_EDITION_DESELECTION_NAME = "Supprimer édition favorite"
    private const val MENU_ITEM_VAL_LEGAL_INFORMATIONS = "Mentions légales"
    private const val MENU_ITEM_VAL_GOAL_TYPE = "Secondary goals"

    private const val BLOC_ITEM_VAL_CLICK_NAME = "Clic Blocs"
    private const val LISTLINK_VAL_CLICK_NAME = "Clic Pictoliens"

    private const val TAB_BAR_VAl_NAME = "Tabbar"
    private const val TAB_BAR_VAl_MENU = "Menu"
    private const val TAB_BAR_VAl_MY_NEWS = "Mes Actus"
    private const val TAB_BAR_VAl_TIMELINE = "Fil Info"
    private const val TAB_BAR_VAl_HEADLINE = "A la une"
    private const val TAB_BAR_VAl_KIOSK = "Journal"

    /**
     * Reader page properties sent by tagMilibrisReaderPageDisplay. Rubric and title are added only
     * when they are non-empty.
     */
    private const val MILIBRIS_PROP_PAGE_NUMBER = "milibris_page_number"
    private const val MILIBRIS_PROP_EDITION = "milibris_edition"
    private const val MILIBRIS_PROP_TITLE = "milibris_article_title"
    private const val MILIBRIS_PROP_RUBRIC = "milibris_article_rubric"
    private const val MILIBRIS_PROP_DATE = "milibris_parution_date"
    private const val MILIBRIS_PROP_ORIENTATION = "milibris_page_orientation"
    private const val MILIBRIS_PROP_TOTAL_PAGE_NUMBER = "milibris_edition_total_pages"
    private const val MILIBRIS_VAL_NAME = "Liseuse"

    private const val ONSITEAD_VAL_SELFPROMOTION = "Self promotion"
    private const val ONSITEAD_VAL_PUBLISHER = "Publisher"
    private const val ONSITEAD_VAL_CREATION_ACCOUNT_POST_IN_APP = "Création de compte post achat inapp"
    private const val ONSITEAD_VAL_DATA = "Data"
    private const val ONSITEAD_VAL_EDITO = "Edito"
    private const val ONSITEAD_VAL_EVENT_MODE = "Mode événementiel"

    private const val CONNECTION_VAL_PASSWORD_FORGOTTEN = "Mot de passe oublié"
    private const val CONNECTION_VAL_CREATION_ACCOUNT = "Création de compte"
    private const val CONNECTION_VAL_CREATION_ACCOUNT_ACTION = "créer un compte"
    private const val CONNECTION_VAL_CREATION_ACCOUNT_STEP1 = "etape 1"
    private const val CONNECTION_VAL_FORM = "envoi formulaire"
    private const val CONNECTION_VAL_BUTTON = "bouton"
    private const val CONNECTION_VAL_LINK = "Lien"
    private const val CONNECTION_VAL_GOOGLE = "connexion avec google"
    private const val CONNECTION_VAL_FACEBOOK = "connexion avec facebook"
    /**
     * Same text as MENU_ITEM_VAL_CONNECTION, so the Facebook, Google and regular connection clicks
     * all carry one click name.
     */
    private const val CONNECTION_VAl_NAME = "Se connecter"

    private const val COMMENT_VAL_CLICK_NAME = "Commentaires"
    private const val COMMENT_VAL_READ_CLICK_TEXT = "Lire"
    private const val COMMENT_VAL_ADD_COMMENT_CLICK_TEXT = "Valider"
    private const val COMMENT_VAL_READ_MORE_COMMENT_CONTENT_DETAIL_CLICK_TEXT = "Lire plus de commentaires"
    private const val COMMENT_VAL_ADD_COMMENT_CONTENT_DETAIL_CLICK_TEXT = "Ajouter un commentaire"
    private const val SHARE_BUTTON_VAL_CLICK_NAME = "Partager la page"
    private const val SUBSCRIPTION_VAL_CLICK = "CTA abonnement"
    private const val ECOMMERCE_PROP_TRANSACTION_PAYMENT_MODE = "payment_mode"
    private const val ECOMMERCE_VAL_PAYMENT_MODE = "In-app purchase"

    // Ecommerce property values
    private const val ECOMMERCE_PROP_PRODUCT_ID = "product_id"
    private const val ECOMMERCE_PROP_TRANSACTION_ID = "transaction_id"
    private const val ECOMMERCE_PROP_CART_ID = "cart_id"
    private const val ECOMMERCE_PROP_PRODUCT_CART_CREATION = "product_cartcreation"

    private const val ECOMMERCE_PROP_PRODUCT_CURRENCY = "product_currency"
    private const val ECOMMERCE_PROP_PRODUCT = "product"
    private const val ECOMMERCE_PROP_PRODUCT_BRAND = "product_brand"
    private const val ECOMMERCE_PROP_PRODUCT_CAT1 = "product_category1"
    private const val ECOMMERCE_PROP_PRODUCT_CAT2 = "product_category2"
    private const val ECOMMERCE_PROP_PRODUCT_CAT3 = "product_category3"
    private const val ECOMMERCE_PROP_PRODUCT_VARIANT = "product_variant"
    private const val ECOMMERCE_PROP_PRODUCT_DISCOUNT = "product_discount"
    private const val ECOMMERCE_PROP_PRODUCT_PRICE = "product_pricetaxincluded"
    private const val ECOMMERCE_PROP_PRODUCT_PRICE_TAX_FREE = "product_pricetaxfree"

    private const val ECOMMERCE_PROP_CART_CURRENCY = "cart_currency"
    private const val ECOMMERCE_PROP_CART_PRICE = "cart_turnovertaxincluded"
    private const val ECOMMERCE_PROP_CART_PRICE_TAX_FREE = "cart_turnovertaxfree"
    private const val ECOMMERCE_PROP_CART_DISTINCT_QUANTITY = "cart_nbdistinctproduct"
    private const val ECOMMERCE_PROP_CART_QUANTITY = "cart_quantity"

    private const val ECOMMERCE_PROP_PRODUCT_QUANTITY = "product_quantity"
    /**
     * Every product and cart event declares a quantity of 1, so a cart holds one product and
     * cart_quantity and cart_nbdistinctproduct are both 1.
     */
    private const val ECOMMERCE_VAL_QUANTITY = 1

    private const val PAYWALL_VAL_NAME = "Paywall"
    private const val PAYWALL_VAL_ACQUISITION = "Acquisition"
    private const val PAYWALL_VAL_CONNECTION = "je-me-connecte"
    private const val PAYWALL_VAL_PRODUCT = "découvrez-nos-offres"
    private const val PAYWALL_VAL_POOOL = "Poool"
    private const val PAYWALL_VAL_EI = "EuroInformation"

    private const val PAYWALL_VAL_CLICK_TEXT_POOOL = "Bouton Poool"
    private const val PAYWALL_VAL_CLICK_TEXT_EI = "Bouton EI"

    private const val RECOLLECTION_VAL_NAME = "Consentement - Bandeau solution alternative"
    private const val RECOLLECTION_VAL_FOLD_BUTTON = "Pourquoi voyez-vous ce message"
    private const val RECOLLECTION_VAL_SUBSCRIBE_BUTTON = "Je m'abonne"
    private const val RECOLLECTION_VAL_CMP_BUTTON = "Modifiez vos choix"
    private const val RECOLLECTION_VAL_CONNECTION_BUTTON = "Connectez-vous"
    /**
     * Format of the consent banner events: the folded value when folded is true, the unfolded one
     * otherwise. tagRecollectionDisplay always passes false.
     */
    private const val RECOLLECTION_VAL_FOLDED = "plié"
    private const val RECOLLECTION_VAL_UNFOLDED = "déplié"

    /**
     * Values for MAIN_THEMATIC_DIMENSION_KEY, written by setPageProperties for the fixed screens.
     */
    private const val DIM15_VAL_CONNECTION = "E-services"
    private const val DIM15_VAL_MY_NEWS = "Mes actus"
    private const val DIM15_VAL_MENU = "Menu"
    private const val DIM15_VAL_PSO = "Pour Sortir"
    private const val DIM15_VAL_RATING = "Notation"
    private const val DIM15_VAL_KIOSK = "Kiosque"
    private const val DIM15_VAL_CITIES = "Communes"
    private const val DIM15_VAL_SEARCH = "Recherche"
    private const val DIM15_VAL_IN_APP_PURCHASE = "Achat InApp"
    private const val DIM15_VAL_SETTINGS = "Reglage"
    private const val DIM15_VAL_READ_LATER = "A lire plus tard"
    private const val DIM15_VAL_LIBRA = "Libra"
    private const val DIM15_VAL_READER = "Liseuse"
    private const val DIM15_VAL_PROFILE = "Espace client"

    /**
     * Values for PAGE_TYPE_DIMENSION_KEY, written only when setPageProperties receives a page
     * category.
     */
    private const val DIM24_VAL_LIST = "Liste"
    private const val DIM24_VAL_LIBRA = "Liste avis"
    private const val DIM24_VAL_PSO = "Détail événement"
    private const val DIM24_VAL_READER = "liseuse"
    private const val DIM24_VAL_CONNECTION = "Connexion"

    private const val KIOSK_PROMO_VAL_NAME = "Mise en avant du kiosque"
    private const val KIOSK_PROMO_VAL_SUBSCRIBER = "Abonné"
    private const val KIOSK_PROMO_VAL_NO_SUBSCRIBER = "Non abonné"
    private const val KIOSK_PROMO_VAl_SCROLL = "Scroll"

    private const val IN_APP_PURCHASE_VAL_NAME = "Achat In App"
    private const val IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN = "Abonnement inapp actif - statut compte"
    private const val IN_APP_PURCHASE_RESTORE_VAL_CONNECT_ACCOUNT = "Se connecter pour lier compte et abonnement"
    private const val IN_APP_PURCHASE_RESTORE_VAL_RIGHTS_USER = "Restauration des droits"
    private const val IN_APP_PURCHASE_RESTORE_VAL_CHANGE_ACCOUNT = "Changer de compte"

    private const val IN_APP_MESSAGE_VAL_NAME = "Message In App"
    private const val IN_APP_PURCHASE_RESTORE_VAL_CONNECTED = "Connecté"
    private const val IN_APP_PURCHASE_RESTORE_VAL_NO_CONNECTED = "Non connecté"


    /**
     * Values of color_mode. THEME_VAL_AUTO appears only in the theme switch event; setColorMode
     * sends only light or dark.
     */
    private const val THEME_VAL_LIGHT = "light"
    private const val THEME_VAL_DARK = "dark"
    private const val THEME_VAL_AUTO = "no preference"

    private const val NOTIFICATION_VAL_OPENING = "Notification Push"
    /**
     * Fallback used by setUserEdition when the edition name is null or empty.
     */
    private const val USER_EDITION_VAL_DEFAULT = "Edition nationale"

    /**
     * Exact UTM parameter names recognised by extractTrackingPropertiesInTheUri. at_ parameters
     * are matched by prefix instead.
     */
    private val UTM_TAG_TRACKING_LIST = listOf("utm_campaign", "utm_content", "utm_medium", "utm_source", "utm_term")
    /**
     * tagScreen sets src_force to true on any page whose keys include one starting with this
     * prefix.
     */
    private const val TRACKING_PROPERTIES_PREFIX: String = "src_"
    private const val UTM_PROPERTIES_PREFIX = "utm_"
    private const val AT_PROPERTIES_PREFIX = "at_"
    /**
     * Item type of read-later clicks: the add value when addAction is true, the remove value
     * otherwise. The notification variant always uses the add value.
     */
    private const val READ_LATER_VAL_ADD_ACTION = "enregister"
    private const val READ_LATER_VAL_DELETE_ACTION = "retirer"
    private const val READ_LATER_VAL_CLICK_NAME = "Clic à lire plus tard"
    private const val READ_LATER_VAL_CLICK_ITEM_DETAIL_CONTENT_DETAIL_NAME = "Détail de contenu"
    private const val READ_LATER_VAL_CLICK_ITEM_DETAIL_CONTENT_LIST_NAME = "Liste de contenu"
    private const val READ_LATER_VAL_CLICK_ITEM_DETAIL_NOTIFICATION_NAME = "Notification"
    private const val READ_LATER_VAL_CLICK_ITEM_DETAIL_FOLDER_NAME = "Dossier"
    private const val READ_LATER_VAL_CLICK_ITEM_DETAIL_RELATED_CONTENT_NAME = "Contenus liés"
    /**
     * Generic module and subscribe-button clicks name where the click happened in
     * click_item_detail: home, kiosk, tool bar or kiosk edition.
     */
    private const val GENERIC_MODULE_VAL_NAME = "Bloc autopromo redac"
    private const val GENERIC_MODULE_HOME_NAME = "Une"
    private const val GENERIC_MODULE_KIOSQUE_NAME = "Kiosque"
    private const val GENERIC_MODULE_TOOL_BAR_NAME = "Tool bar"
    private const val GENERIC_MODULE_KIOSQUE_EDITION_NAME = "Kiosque edition"

    // Private vars
    private var isReady = false
    /**
     * lateinit, so every sender checks ::tracker.isInitialized together with isReady, which is
     * true only after initialize has finished without an exception.
     */
    private lateinit var tracker: PianoAnalytics
    /**
     * Source properties from the last notification opening. tagScreen merges them into the next
     * page.display and then clears them, so they reach exactly one screen.
     */
    private var notificationProperties: MutableMap<String, Any>? = null
    /**
     * Context of the last page.display: its dimension keys, page and event_url. tagEvent and
     * tagEvents merge it into every later non-page event until the next page.display replaces it.
     */
    private var pageProperties: MutableMap<String, Any>? = null
    /**
     * True only when the last setXitiMode call had authorization and no opt-out. setUserXtId reads
     * it to decide whether to apply an id at once.
     */
    private var userAuthorizedXiti: Boolean = false
    /**
     * Last id given to setUserXtId. It is kept even when not applied, so setXitiMode can apply it
     * once authorization arrives.
     */
    private var userXtId: String? = null
    /**
     * Created by tagInAppProductCheckout and cleared by tagInAppProductPurchase. getCartProperties
     * and both e-commerce senders read it with !!, so it must be set between those two calls.
     */
    private var cartId: UUID? = null

    /**
     * Privacy mode strings read from the SDK enum. PRIVACY_OPTINT holds the OPTIN mode.
     */
    private var PRIVACY_EXEMPT: String = PianoAnalytics.PrivacyVisitorMode.EXEMPT.stringValue()
    private var PRIVACY_OPTOUT: String = PianoAnalytics.PrivacyVisitorMode.OPTOUT.stringValue()
    private var PRIVACY_OPTINT: String = PianoAnalytics.PrivacyVisitorMode.OPTIN.stringValue()

    /**
     * Returns the names, not the values, of the query parameters that are one of the five UTM
     * names or start with at_, sorted alphabetically. Returns null when uri is null. E.g.
     * "?utm_source=a&x=1&at_medium=b" gives [at_medium, utm_source].
     */
    fun extractTrackingPropertiesInTheUri(uri: Uri?): List<String>? {
        return uri?.queryParameterNames?.let { uriTrackingParameterList ->
            uriTrackingParameterList.filter {
                UTM_TAG_TRACKING_LIST.contains(it) || it.startsWith(AT_PROPERTIES_PREFIX)
            }.sorted()
        }
    }

    /**
     * Rebuilds url with its existing query removed and only the given pairs appended, in the map's
     * iteration order. appendQueryParameter encodes each key and value, and buildUpon keeps the
     * path and fragment. E.g. "/page?x=1" with {utm_source=nl} gives "/page?utm_source=nl".
     */
    fun addTrackingPropertiesInTheUrl(url: String, trackingProperties: Map<String, String>): String {
        val trackedURl = Uri.parse(url)
        val newUri = trackedURl.buildUpon().clearQuery()

        trackingProperties.forEach {
            newUri.appendQueryParameter(it.key, it.value)
        }

        return newUri.toString()
    }

    /**
     * Must run before any tagging, since isReady stays false and every send is skipped until this
     * succeeds. It configures the collect domain, the site id and exempt as the default privacy
     * mode, then registers what exempt mode may store and send.
     */
    fun initialize(applicationContext: Context) {
        try {
            tracker = PianoAnalytics.getInstance(applicationContext)

            // Configure instance
            val config = Configuration.Builder()
                .withCollectDomain(ApplicationData.getXitiCollectDomain())
                .withPrivacyDefaultMode(PRIVACY_EXEMPT) // Set the privacy level
                .withSite(ApplicationData.getXitiSiteIdKey().toInt())

            // Setup some configuration options
            tracker.setConfiguration(config.build())

            // Set before the privacy calls. If any of them throws, the catch resets it, so a
            // partial setup never counts as ready.
            isReady = true

            // Storage keys, properties and events allowed in exempt mode
            tracker.privacyIncludeStorageKey(PianoAnalytics.PrivacyStorageFeature.VISITOR, arrayOf(PRIVACY_EXEMPT))
            tracker.privacyIncludeProperty(STC_DEVICE_KEY, arrayOf(PRIVACY_EXEMPT, PRIVACY_OPTOUT))
            // "*" includes every event name in exempt mode.
            tracker.privacyIncludeEvent(EVENTS_ALL, arrayOf(PRIVACY_EXEMPT))
            // Lets the persistent properties written by setColorMode and setUserEdition pass in
            // exempt mode.
            tracker.privacyIncludeProperties(arrayOf(COMMON_PROP_COLOR_MODE, PROFILE_EDITION_DIMENSION_KEY), arrayOf(PRIVACY_EXEMPT))
        } catch (e: Exception) {
            Log.e(e)
            // Any failure, including a site id that toInt() cannot parse (NumberFormatException),
            // is logged and leaves every later tag call a no-op instead of propagating.
            isReady = false
        }
    }

    /**
     * Writes color_mode with the persistence flag, so it accompanies later events rather than a
     * single one. Ignored until initialize has succeeded.
     */
    fun setColorMode(darkMode: Boolean) {
        if (::tracker.isInitialized && isReady) {
            tracker.setProperty(COMMON_PROP_COLOR_MODE, if (darkMode) THEME_VAL_DARK else THEME_VAL_LIGHT, true)
        }
    }

    fun setUserEdition(editionName: String?) {
        if (::tracker.isInitialized && isReady) {
            // Null or empty names fall back to the default edition label. The value is written as
            // a persistent property under the edition dimension key.
            val profileDimensionValue = editionName?.takeIf { it.isNotEmpty() } ?: USER_EDITION_VAL_DEFAULT

            tracker.setProperty(
                PROFILE_EDITION_DIMENSION_KEY,
                profileDimensionValue,
                true
            )
        }
    }

    /**
     * Always remembers the id, but pushes it to the tracker only while tracking is authorized.
     * Otherwise setXitiMode applies it later.
     */
    fun setUserXtId(xtId: String?) {
        userXtId = xtId
        if (userAuthorizedXiti) {
            setXtId(xtId)
        }
    }

    /**
     * Call after initialize, because tracker is used here directly and a lateinit read before
     * assignment throws. Opt-out wins over authorization: (any, true) sets opt-out and deletes the
     * user; (true, false) sets opt-in and reapplies the stored id; (false, false) sets exempt and
     * deletes the user.
     */
    fun setXitiMode(isXitiAuthorized: Boolean, isUserOptOut: Boolean) {
        userAuthorizedXiti = isXitiAuthorized && !isUserOptOut

        if (isUserOptOut) {
            tracker.privacySetMode(PRIVACY_OPTOUT)
            clearXtId()
        } else if (isXitiAuthorized) {
            tracker.privacySetMode(PRIVACY_OPTINT)
            setXtId(userXtId)
        } else {
            tracker.privacySetMode(PRIVACY_EXEMPT)
            clearXtId()
        }
    }

    /**
     * Reports step one of the account creation form as a click.action.
     */
    fun tagClickCreationUserAccount() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to CONNECTION_VAL_CREATION_ACCOUNT,
            COMMON_PROP_CLICK_TEXT to CONNECTION_VAL_CREATION_ACCOUNT_ACTION,
            COMMON_PROP_CLICK_ITEM_TYPE to CONNECTION_VAL_FORM,
            COMMON_PROP_CLICK_ITEM_DETAIL to CONNECTION_VAL_CREATION_ACCOUNT_STEP1,
        )

        tagAction(properties)
    }

    /**
     * Chapters come from the main keyword's relative URL, split by ContentUtils into section and
     * keyword. The page itself is the content's own relative URL, and its dimensions go to
     * WeboramaAnalyticsHelper through tagScreen.
     */
    fun tagContentDetailScreen(content: ContentBase, customProperties: Map<String, String>?) {
        tagScreen(
            screenUrl = content.relativeUrl,
            firstChapter = getSectionFromUrl(content.getMainKeyword().relativeUrl),
            secondChapter = getKeywordFromUrl(content.getMainKeyword().relativeUrl),
            pianoAnalyticProperties = content.getPianoAnalyticProperties(),
            customProperties = customProperties,
            dimensions = content.getDimensions()
        )
    }

    /**
     * Tags a keyword list page with only the first chapter set. frontPageName is written into the
     * caller's pianoAnalyticProperties object, so the caller sees it afterwards.
     */
    fun tagContentListScreen(
        keywordRelativeUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        frontPageName: String? = null,
        page: Int? = null,
        customProperties: Map<String, String>? = null,
    ) {
        // Runs only when properties exist and the name is non-empty. The name is stored under the
        // front page dimension on the very object the caller passed.
        pianoAnalyticProperties?.let { analyticsProperties ->
            frontPageName?.takeIf { it.isNotEmpty() }?.let {
                analyticsProperties[FRONT_PAGE_NAME_DIMENSION_KEY] = it
            }
        }

        // Pages after the first get a page query, so page 3 gives the base URL plus the path plus
        // "?page=3". Null, 0 or 1 leave the URL plain.
        var eventUrl = getEventUrl(keywordRelativeUrl)
        if (page != null && page > 1) {
            eventUrl = "$eventUrl?page=$page"
        }

        // A copy, so the caller's custom map is untouched. The event_url set here wins over
        // tagScreen's default, because tagScreen fills event_url only when it is absent.
        val properties = customProperties?.toMutableMap() ?: mutableMapOf()
        properties[COMMON_PROP_EVENT_URL] = eventUrl

        tagScreen(
            screenUrl = keywordRelativeUrl,
            firstChapter = getSectionFromUrl(keywordRelativeUrl),
            secondChapter = null,
            pianoAnalyticProperties = pianoAnalyticProperties,
            customProperties = properties,
            dimensions = dimensions,
        )
    }

    /**
     * Like tagContentListScreen, but both chapters come from the keyword URL and there is no
     * pagination or front page name.
     */
    fun tagLastContentListScreen(
        keywordRelativeUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        customProperties: Map<String, String>?,
    ) {
        val firstChapter: String = getSectionFromUrl(keywordRelativeUrl)
        val secondChapter: String = getKeywordFromUrl(keywordRelativeUrl)

        val properties = customProperties?.toMutableMap() ?: mutableMapOf()
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(keywordRelativeUrl)

        tagScreen(
            screenUrl = keywordRelativeUrl,
            firstChapter = firstChapter,
            secondChapter = secondChapter,
            pianoAnalyticProperties = pianoAnalyticProperties,
            customProperties = properties,
            dimensions = dimensions,
        )
    }

    /**
     * moduleIndex is used as given, so 2 gives "bloc 2", while the portal and folder helpers add
     * one. A null title becomes an empty detail.
     */
    fun tagClickGenericModule(moduleTitle: String?, buttonLabel: String, buttonUrl: String, moduleIndex: Int) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to GENERIC_MODULE_VAL_NAME,
            COMMON_PROP_CLICK_ITEM_TYPE to "bloc $moduleIndex",
            COMMON_PROP_CLICK_ITEM_DETAIL to moduleTitle.orEmpty(),
            COMMON_PROP_CLICK_URL to buttonUrl,
            COMMON_PROP_CLICK_TEXT to buttonLabel,
        )

        tagNavigation(properties)
    }

    fun tagClickOnCommentButton(
        url: String,
        pianoProperties: PianoAnalyticProperties?,
    ) {
        // Comment clicks share one shape: click name, text, url and event_url. The caller's piano
        // properties are merged on top, so a piano property with the same key replaces these
        // values.
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to COMMENT_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to COMMENT_VAL_READ_CLICK_TEXT,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(url),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    fun tagClickOnReadMoreCommentButtonInContentDetail(
        url: String,
        pianoProperties: PianoAnalyticProperties?,
    ) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to COMMENT_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to COMMENT_VAL_READ_MORE_COMMENT_CONTENT_DETAIL_CLICK_TEXT,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(url),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    /**
     * The only comment variant that marks click_item_type as a form submission.
     */
    fun tagClickOnAddCommentButton(url: String, pianoProperties: PianoAnalyticProperties?) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to COMMENT_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to COMMENT_VAL_ADD_COMMENT_CLICK_TEXT,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_TYPE to CONNECTION_VAL_FORM,
            COMMON_PROP_EVENT_URL to getEventUrl(url),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    fun tagClickOnAddCommentButtonInContentDetail(url: String, pianoProperties: PianoAnalyticProperties?) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to COMMENT_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to COMMENT_VAL_ADD_COMMENT_CONTENT_DETAIL_CLICK_TEXT,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(url),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    fun tagClickOnShareButton(url: String, pianoProperties: PianoAnalyticProperties?) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SHARE_BUTTON_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(url),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    /**
     * Navigation event with fixed chapters. The paywall variant below differs only in the second
     * chapter.
     */
    fun tagClickOnChangeOfferInKiosk() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to IN_APP_PURCHASE_VAL_NAME,
            COMMON_PROP_CLICK_CHAPTER1 to "Ouvrir aide essentiel",
            COMMON_PROP_CLICK_CHAPTER2 to "Kiosque",
        )

        tagNavigation(properties)
    }

    fun tagClickOnChangeOfferInPaywall() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to IN_APP_PURCHASE_VAL_NAME,
            COMMON_PROP_CLICK_CHAPTER1 to "Ouvrir aide essentiel",
            COMMON_PROP_CLICK_CHAPTER2 to "Paywall",
        )

        tagNavigation(properties)
    }

    /**
     * Self-promotion click whose click_url is the connection screen path, not a full URL.
     */
    fun tagClickOnCreateAccountButtonInInAppScreen(buttonLabel: String) {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to ONSITEAD_VAL_CREATION_ACCOUNT_POST_IN_APP,
            COMMON_PROP_CLICK_URL to CONNECTION_SCREEN_URL,
            COMMON_PROP_CLICK_TEXT to buttonLabel,
        )

        tagSelfPromotionClick(properties)
    }

    fun tagClickOnLinkInMenu(title: String, url: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_PORTAL_LINK_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        tagNavigation(properties)
    }

    /**
     * Pinned content click and display carry identical properties. The piano properties are merged
     * over them, then onsitead_type is forced to self promotion.
     */
    fun tagClickOnPinnedContent(
        title: String,
        url: String,
        sourceUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?
    ) {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to ONSITEAD_VAL_EVENT_MODE,
            ONSITEAD_PROP_CATEGORY to ONSITEAD_VAL_EDITO,
            ONSITEAD_PROP_CREATION to title,
            ONSITEAD_PROP_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        tagSelfPromotionClick(properties, pianoAnalyticProperties)
    }

    fun tagDisplayOfPinnedContent(
        title: String,
        url: String,
        sourceUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?
    ) {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to ONSITEAD_VAL_EVENT_MODE,
            ONSITEAD_PROP_CATEGORY to ONSITEAD_VAL_EDITO,
            ONSITEAD_PROP_CREATION to title,
            ONSITEAD_PROP_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        tagSelfPromotionDisplay(properties, pianoAnalyticProperties)
    }

    /**
     * The fixed screens below build their dimensions with setPageProperties and send them through
     * tagScreen, which renames any custom tracking keys via convertTrackingProperties.
     */
    fun tagConnectionScreen(customProperties: Map<String, String>?) {
        val page = setPageProperties(DIM15_VAL_CONNECTION, DIM24_VAL_CONNECTION)
        tagScreen(CONNECTION_SCREEN_URL, page, null, customProperties)
    }

    fun tagCitySearchScreen() {
        val page = setPageProperties(DIM15_VAL_CITIES)
        tagScreen(CITY_SEARCH_SCREEN_URL, page)
    }

    fun tagHistorySettingsScreen() {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(HISTORY_SETTINGS_SCREEN_URL, page)
    }

    fun tagDidomiSettingsScreen() {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(DIDOMI_SETTINGS_SCREEN_URL, page)
    }

    fun tagInAppSettingsScreen() {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(SETTINGS_INAPP_SCREEN_URL, page)
    }

    fun tagKioskEditionSettingsScreen() {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(KIOSK_EDITION_SETTINGS_SCREEN_URL, page)
    }

    fun tagNotificationSettingsScreen(customProperties: Map<String, String>?) {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(NOTIFICATION_SETTINGS_SCREEN_URL, page, null, customProperties)
    }

    fun tagElectionNotificationSettingsScreen(electionKey: String) {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        // String.format fills the single slot, so key "x" gives "/settings/elections/x".
        val url = String.format(ELECTION_NOTIFICATION_SETTINGS_SCREEN_URL_BASE, electionKey)
        tagScreen(url, page)
    }

    fun tagDisplaySettingsScreen(customProperties: Map<String, String>?) {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(DISPLAY_SETTINGS_SCREEN_URL, page, null, customProperties)
    }

    fun tagFrontPageSettingsScreen(customProperties: Map<String, String>?) {
        val page = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(FRONT_PAGE_SETTINGS_SCREEN_URL, page, null, customProperties)
    }

    /**
     * Navigation event reporting a successful account creation through fixed chapters.
     */
    fun userHasSuccessfullyCreatedAnAccount() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to IN_APP_PURCHASE_VAL_NAME,
            COMMON_PROP_CLICK_CHAPTER1 to "Inciter compte",
            COMMON_PROP_CLICK_CHAPTER2 to "Creation reussie"
        )

        tagNavigation(properties)
    }

    /**
     * Maps AppCompatDelegate night modes: MODE_NIGHT_YES to dark, MODE_NIGHT_NO to light, and any
     * other value, such as follow-system, to no preference. It only sends an event and does not
     * change the persistent color_mode that setColorMode writes.
     */
    fun tagUserChangeThemeSetting(theme: Int) {
        val themeKey = when (theme) {
            AppCompatDelegate.MODE_NIGHT_YES -> THEME_VAL_DARK
            AppCompatDelegate.MODE_NIGHT_NO -> THEME_VAL_LIGHT
            else -> THEME_VAL_AUTO
        }

        tagEvent(EVENT_SWITCH_THEME, mapOf(COMMON_PROP_COLOR_MODE to themeKey))
    }

    /**
     * Horizontal menu click and swipe differ only in click_item_detail.
     */
    fun tagHorizontalMenuClick(title: String, url: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_ITEM_DETAIL to MENU_HORIZONTAL_ITEM_VAL_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        tagNavigation(properties)
    }

    fun tagHorizontalMenuSwipe(title: String, url: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_ITEM_DETAIL to MENU_ITEM_VAL_SWIPE_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        tagNavigation(properties)
    }

    fun tagListLinkClick(title: String, url: String, sourceUrl: String, detail: String?) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to LISTLINK_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        // The detail is added only when it is non-empty, so null or "" leaves click_item_detail
        // out.
        if (!detail.isNullOrEmpty()) {
            properties[COMMON_PROP_CLICK_ITEM_DETAIL] = detail
        }

        tagNavigation(properties)
    }

    fun tagContentOpeningInPortal(
        title: String,
        url: String,
        sourceUrl: String,
        contentIndex: Int,
        trackingDetails: String,
    ) {
        // click_item_type is "Article :: n" with n one-based, so contentIndex 0 gives "Article ::
        // 1".
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to BLOC_ITEM_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_ITEM_TYPE to concat(HEADER_CONTENT_VAL, COMMON_PROP_SEPARATOR, (contentIndex + 1).toString()),
            COMMON_PROP_CLICK_ITEM_DETAIL to trackingDetails,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        )

        tagNavigation(properties)
    }

    fun tagFacebookConnection() {
        // The Facebook, Google and regular connection clicks are click.action events whose
        // event_url is always the connection screen. They differ in item type and click text.
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to CONNECTION_VAl_NAME,
            COMMON_PROP_CLICK_ITEM_TYPE to CONNECTION_VAL_BUTTON,
            COMMON_PROP_CLICK_TEXT to CONNECTION_VAL_FACEBOOK,
            COMMON_PROP_EVENT_URL to getEventUrl(CONNECTION_SCREEN_URL),
        )

        tagAction(properties)
    }

    fun tagGoogleConnection() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CONNECTION,
            COMMON_PROP_CLICK_ITEM_TYPE to CONNECTION_VAL_BUTTON,
            COMMON_PROP_CLICK_TEXT to CONNECTION_VAL_GOOGLE,
            COMMON_PROP_EVENT_URL to getEventUrl(CONNECTION_SCREEN_URL),
        )

        tagAction(properties)
    }

    fun tagPasswordForgotten() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CONNECTION,
            COMMON_PROP_CLICK_ITEM_TYPE to CONNECTION_VAL_LINK,
            COMMON_PROP_CLICK_TEXT to CONNECTION_VAL_PASSWORD_FORGOTTEN,
            COMMON_PROP_EVENT_URL to getEventUrl(CONNECTION_SCREEN_URL),
        )

        // Sent as click.navigation, while the other connection helpers use click.action.
        tagNavigation(properties)
    }

    fun tagRegularConnection() {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CONNECTION,
            COMMON_PROP_CLICK_ITEM_TYPE to CONNECTION_VAL_FORM,
            COMMON_PROP_CLICK_TEXT to MENU_ITEM_VAL_CONNECTION,
            COMMON_PROP_EVENT_URL to getEventUrl(CONNECTION_SCREEN_URL),
        )

        tagAction(properties)
    }

    fun tagLibraFuneralsScreen() {
        val page1 = setPageProperties(DIM15_VAL_LIBRA, DIM24_VAL_LIBRA)
        // tagScreenWithFirstChapter derives the first chapter from the path by dropping its
        // leading slash.
        tagScreenWithFirstChapter(FUNERAL_SCREEN_URL, page1)
    }

    fun tagLibraObituariesScreen() {
        val page1 = setPageProperties(DIM15_VAL_LIBRA, DIM24_VAL_LIBRA)
        tagScreenWithFirstChapter(OBITUARY_SCREEN_URL, page1)
    }

    fun tagNotificationOpening(notificationTitle: String, notificationId: String) {
        // Sends nothing. It stores source properties, with src_force true, that tagScreen merges
        // into the next page.display and then drops. A second call before any screen replaces the
        // first.
        notificationProperties = mutableMapOf<String, Any>().apply {
            put(COMMON_PROP_SOURCE_MEDIUM, NOTIFICATION_VAL_OPENING)
            put(COMMON_PROP_SOURCE_CAMPAIGN, notificationTitle)
            put(COMMON_PROP_SOURCE_CREATION, notificationId)
            put(COMMON_PROP_SOURCE_FORCE, true)
        }
    }

    fun tagProfileScreen() {
        val page = setPageProperties(DIM15_VAL_PROFILE)
        tagScreen(PROFILE_SCREEN_URL, page)
    }

    fun tagRecollectionCMPButton(folded: Boolean) {
        // Consent banner clicks add the pressed button's text to the base, whose format follows
        // folded. tagPublisherClick then forces the publisher type.
        val properties = getRecollectionBaseProperties(folded).apply {
            put(COMMON_PROP_CLICK_TEXT, RECOLLECTION_VAL_CMP_BUTTON)
        }

        tagPublisherClick(properties)
    }

    fun tagRecollectionConnectionButton(folded: Boolean) {
        val properties = getRecollectionBaseProperties(folded).apply {
            put(COMMON_PROP_CLICK_TEXT, RECOLLECTION_VAL_CONNECTION_BUTTON)
        }

        tagPublisherClick(properties)
    }

    fun tagRecollectionDisplay() {
        // The display is always reported with the unfolded format.
        val baseProperties = getRecollectionBaseProperties(false)

        tagPublisherDisplay(baseProperties)
    }

    fun tagRecollectionFoldButton(folded: Boolean) {
        val properties = getRecollectionBaseProperties(folded).apply {
            put(COMMON_PROP_CLICK_TEXT, RECOLLECTION_VAL_FOLD_BUTTON)
        }

        tagPublisherClick(properties)
    }

    fun tagRecollectionSubscribeButton(folded: Boolean) {
        val properties = getRecollectionBaseProperties(folded).apply {
            put(COMMON_PROP_CLICK_TEXT, RECOLLECTION_VAL_SUBSCRIBE_BUTTON)
        }

        tagPublisherClick(properties)
    }

    fun tagRatingScreen() {
        val page1 = setPageProperties(DIM15_VAL_RATING)
        tagScreen(RATING_SCREEN_URL, page1)
    }

    fun tagSearch(searchedText: String, resultPageNumber: Int) {
        // Search display with the keyword and result page number as raw values under ise_ keys.
        val properties: MutableMap<String, Any> = mutableMapOf(
            "ise_keyword" to searchedText,
            "ise_page" to resultPageNumber,
        )

        val eventUrl = getEventUrl(SEARCH_SCREEN_URL)

        properties[COMMON_PROP_EVENT_URL] = eventUrl

        tagEvent(EVENT_SEARCH_DISPLAY, properties)
    }

    fun tagSearchResultClick(searchedText: String, resultPageNumber: Int, resultPosition: Int) {
        // ise_click_rank is the position exactly as the caller passes it.
        val properties: MutableMap<String, Any> = mutableMapOf(
            "ise_keyword" to searchedText,
            "ise_page" to resultPageNumber,
            "ise_click_rank" to resultPosition,
        )

        val eventUrl = getEventUrl(SEARCH_SCREEN_URL)

        properties[COMMON_PROP_EVENT_URL] = eventUrl

        tagEvent(EVENT_SEARCH_CLICK, properties)
    }

    fun tagSearchScreen(
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
    ) {
        // When pianoAnalyticProperties is non-null, setPageProperties writes the thematic and page
        // type into that same object.
        val page = setPageProperties(DIM15_VAL_SEARCH, DIM24_VAL_LIST, pianoAnalyticProperties)
        tagScreen(SEARCH_SCREEN_URL, page, dimensions)
    }

    fun tagSettingsScreen(customProperties: Map<String, String>?) {
        val page1 = setPageProperties(DIM15_VAL_SETTINGS)
        tagScreen(SETTINGS_SCREEN_URL, page1, null, customProperties)
    }

    fun tagInAppPurchaseAccountScreen() {
        val properties = setPageProperties(DIM15_VAL_IN_APP_PURCHASE)
        properties[ONSITEAD_PROP_CAMPAIGN] = ONSITEAD_VAL_CREATION_ACCOUNT_POST_IN_APP
        // Sent straight through tagEvent as a self-promotion display, so unlike
        // tagSelfPromotionDisplay it adds neither onsitead_type nor the user datalayer entries.
        // The event carries the thematic dimension and the campaign.
        tagEvent(EVENT_SELF_PROMOTION_DISPLAY, properties)
    }

    fun tagInAppPurchaseScreen(customProperties: Map<String, String>?) {
        val page1 = setPageProperties(DIM15_VAL_IN_APP_PURCHASE)
        tagScreen(INAPP_SCREEN_URL, page1, null, customProperties)
    }

    fun tagInAppMessageDisplayed(messageId: String) {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_SELFPROMOTION,
            ONSITEAD_PROP_CAMPAIGN to IN_APP_MESSAGE_VAL_NAME,
            ONSITEAD_PROP_CREATION to messageId,
        )

        tagSelfPromotionDisplay(properties)
    }

    fun tagInAppMessageClicked(messageId: String, ctaName: String) {
        // ctaName is stored under click_url.
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_SELFPROMOTION,
            ONSITEAD_PROP_CAMPAIGN to IN_APP_MESSAGE_VAL_NAME,
            ONSITEAD_PROP_CREATION to messageId,
            COMMON_PROP_CLICK_URL to ctaName
        )

        tagSelfPromotionClick(properties)
    }

    fun tagUserProfileScreen(url: String, pianoAnalyticProperties: PianoAnalyticProperties?) {
        // Precomputed so tagScreen keeps it instead of deriving its own. No chapters or dimensions
        // are sent.
        val eventUrl = getEventUrl(url)
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_EVENT_URL to eventUrl,
        )

        tagScreen(url, pianoAnalyticProperties, null, properties)
    }

    fun tagUserProfileMessageDisplay(url: String, pianoAnalyticProperties: PianoAnalyticProperties?) {
       // Display and click of a profile message share getUserProfileMessageBaseProperties. Only
       // the display adds the datalayer entries a second time through tagSelfPromotionDisplay.
       val baseProperties = getUserProfileMessageBaseProperties(url, pianoAnalyticProperties)

        tagSelfPromotionDisplay(baseProperties)
    }

    fun tagUserProfileMessageClick(url: String, pianoAnalyticProperties: PianoAnalyticProperties?) {
        val baseProperties = getUserProfileMessageBaseProperties(url, pianoAnalyticProperties)

        tagSelfPromotionClick(baseProperties)
    }

    fun tagThemedScreen(
        screenUrl: String,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?
    ) {
        tagScreen(screenUrl, pianoAnalyticProperties, dimensions)
    }

    fun tagPortalScreen(portalUrl: String, pianoAnalyticProperties: PianoAnalyticProperties?, page: Int?) {
        // Same pagination rule as tagContentListScreen: only pages above 1 get a page query.
        var eventUrl = getEventUrl(portalUrl)
        if (page != null && page > 1) {
            eventUrl = "$eventUrl?page=$page"
        }

        tagScreen(portalUrl, pianoAnalyticProperties, customProperties = mapOf(COMMON_PROP_EVENT_URL to eventUrl))
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC1() {
        // Four restoration cases cross the creation value with the connected state: UC1 connect
        // account and not connected, UC2 rights and not connected, UC3 change account and
        // connected, UC4 rights and connected. Each case has a display and a click with identical
        // properties.
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_CONNECT_ACCOUNT,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_NO_CONNECTED,
        )

        tagSelfPromotionDisplay(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC2() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_RIGHTS_USER,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_NO_CONNECTED,
        )

        tagSelfPromotionDisplay(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC3() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_CHANGE_ACCOUNT,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_CONNECTED,
        )

        tagSelfPromotionDisplay(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC4() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_RIGHTS_USER,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_CONNECTED,
        )

        tagSelfPromotionDisplay(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationUC1ValidateClick() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_CONNECT_ACCOUNT,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_NO_CONNECTED,
        )

        tagSelfPromotionClick(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationUC2ValidateClick() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_RIGHTS_USER,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_NO_CONNECTED,
        )

        tagSelfPromotionClick(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationUC3ValidateClick() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_CHANGE_ACCOUNT,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_CONNECTED,
        )

        tagSelfPromotionClick(properties)
    }

    fun tagInAppMessageDialogPurchaseRestorationUC4ValidateClick() {
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_CAMPAIGN to IN_APP_PURCHASE_RESTORE_VAL_CAMPAIGN,
            ONSITEAD_PROP_CREATION to IN_APP_PURCHASE_RESTORE_VAL_RIGHTS_USER,
            ONSITEAD_PROP_VARIANT to IN_APP_PURCHASE_RESTORE_VAL_CONNECTED,
        )

        tagSelfPromotionClick(properties)
    }

    fun tagPaywallDisplay() {
        // EI paywall: the display uses the base as is, and the clicks below add click_item_type
        // for connection or offers.
        val baseProperties = getPaywallBaseProperties()

        tagPublisherDisplay(baseProperties)
    }

    fun tagPaywallClickConnection() {
        val properties = getPaywallBaseProperties().apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, PAYWALL_VAL_CONNECTION)
        }

        tagPublisherClick(properties)
    }

    fun tagPaywallClickProduct() {
        val properties = getPaywallBaseProperties().apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, PAYWALL_VAL_PRODUCT)
        }

        tagPublisherClick(properties)
    }

    fun tagPooolPaywallDisplay(scenario: String, widget: String) {
        // The caller's scenario fills creation and its widget fills format, because
        // getPooolPaywallBaseProperties leaves creation unset.
        val baseProperties = getPooolPaywallBaseProperties().apply {
            put(ONSITEAD_PROP_CREATION, scenario)
            put(ONSITEAD_PROP_FORMAT, widget)
        }

        tagPublisherDisplay(baseProperties)
    }

    fun tagPooolPaywallClick(scenario: String, widget: String, button: String) {
        val baseProperties = getPooolPaywallBaseProperties().apply {
            put(ONSITEAD_PROP_CREATION, scenario)
            put(ONSITEAD_PROP_FORMAT, widget)
            // The pressed button goes into click_item_type.
            put(COMMON_PROP_CLICK_ITEM_TYPE, button)
        }

        tagPublisherClick(baseProperties)
    }

    fun tagMenuSettings() {
        // Fixed menu entries use the base with click_item_detail set to the menu label and add
        // only the click text.
        val properties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, MENU_ITEM_VAL_SETTINGS)
        }

        tagNavigation(properties)
    }

    fun tagMenuFolderUnfold(blockName: String?, folderName: String) {
        val baseProperties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, folderName)
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAl_UNFOLD)
            // Always block, separator, folder, even when blockName is null: a null block with
            // folder "X" gives " :: X". getMenuBaseProperties with arguments instead drops the
            // separator when the folder is missing.
            put(COMMON_PROP_CLICK_ITEM_DETAIL, concat(blockName ?: "", COMMON_PROP_SEPARATOR, folderName))
        }

        tagAction(baseProperties)
    }

    fun tagMenuFolderFold(blockName: String?, folderName: String) {
        val baseProperties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, folderName)
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAl_FOLD)
            put(COMMON_PROP_CLICK_ITEM_DETAIL, concat(blockName ?: "", COMMON_PROP_SEPARATOR, folderName))
        }

        tagAction(baseProperties)
    }

    fun tagMenuLogOut() {
        val properties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, MENU_ITEM_VAL_LOG_OUT)
        }

        tagNavigation(properties)
    }

    fun tagMenuConnection() {
        val properties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, MENU_ITEM_VAL_CONNECTION)
        }

        tagNavigation(properties)
    }

    fun tagMenuProfile() {
        val properties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, MENU_ITEM_VAL_PROFILE)
        }

        tagNavigation(properties)
    }

    fun tagMenuPortal(name: String, url: String, blockName: String?, folderName: String?) {
        // The menu link helpers differ only in click_item_type. Their detail follows
        // getMenuBaseProperties(name, url, blockName, folderName).
        val baseProperties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_PORTAL_LINK)
        }

        tagNavigation(baseProperties)
    }

    fun tagMenuListByBlock(name: String, url: String, blockName: String?, folderName: String?) {
        val baseProperties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_LIST_BY_BLOCK)
        }

        tagNavigation(baseProperties)
    }

    fun tagMenuListContent(name: String, url: String, blockName: String?, folderName: String?) {
        val baseProperties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_LIST_CONTENT)
        }

        tagNavigation(baseProperties)
    }

    fun tagMenuExternal(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_EXTERNAL_LINK)
        }

        tagNavigation(properties)
    }

    fun tagMenuLastContent(name: String, url: String, blockName: String?, folderName: String?) {
        val baseProperties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_LAST_CONTENT)
        }

        tagNavigation(baseProperties)
    }

    fun tagMenuHighlighted(name: String, url: String, blockName: String?, folderName: String?) {
        val properties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_HIGHLIGHTED)
        }

        tagNavigation(properties)
    }

    fun tagMenuEdition(name: String, url: String, blockName: String?, folderName: String?)  {
        val baseProperties = getMenuBaseProperties(name, url, blockName, folderName).apply {
            put(COMMON_PROP_CLICK_ITEM_TYPE, MENU_ITEM_VAL_EDITION)
        }
        tagNavigation(baseProperties)
    }

    fun tagMenuEditionDeselection(code: String) {
        // Edition selection and deselection use the edition code as click text. Only selection
        // carries goal_type.
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_EDITION_DESELECTION_NAME,
            COMMON_PROP_CLICK_TEXT to code,
        )

        tagAction(properties)
    }

    fun tagMenuEditionSelection(code: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_EDITION_SELECTION_NAME,
            COMMON_PROP_CLICK_TEXT to code,
            COMMON_PROP_GOAL_TYPE to MENU_ITEM_VAL_GOAL_TYPE,
        )

        tagAction(properties)
    }

    fun tagMenuLegalInformations() {
        val properties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, MENU_ITEM_VAL_LEGAL_INFORMATIONS)
        }
        tagNavigation(properties)
    }

    fun tagMenuSearch() {
        val properties = getMenuBaseProperties().apply {
            put(COMMON_PROP_CLICK_TEXT, MENU_ITEM_VAL_SEARCH)
        }

        tagNavigation(properties)
    }

    fun tagMenuScreen() {
        val page1 = setPageProperties(DIM15_VAL_MENU)
        // The first chapter becomes "menu" after tagScreenWithFirstChapter drops the leading
        // slash.
        tagScreenWithFirstChapter(MENU_SCREEN_URL, page1)
    }

    fun tagTabBarTimeline() {
        // Each tab reports its label and destination. Only the headline tab takes its destination
        // from the caller.
        tagTabBar(TAB_BAR_VAl_TIMELINE, TAB_BAR_VAl_TIMELINE_URL)
    }

    fun tagTabBarHeadline(frontPageRelativeUrl: String) {
        tagTabBar(TAB_BAR_VAl_HEADLINE, frontPageRelativeUrl)
    }

    fun tagTabBarMenu() {
        tagTabBar(TAB_BAR_VAl_MENU, TAB_BAR_VAl_MENU_URL)
    }

    fun tagTabBarKiosk() {
        tagTabBar(TAB_BAR_VAl_KIOSK, TAB_BAR_VAl_KIOSK_URL)
    }

    fun tagTabBarMyNews() {
        tagTabBar(TAB_BAR_VAl_MY_NEWS, TAB_BAR_VAl_MY_NEWS_URL)
    }

    fun tagKioskPromoMoreClick(
        buttonText: String,
        screenUrl: String,
        isSubscriber: Boolean,
        pianoProperties: PianoAnalyticProperties?
    ) {
        // The base sets the subscriber variant. Of the caller's piano properties, only the
        // thematic and page type dimensions are copied, through filterKioskPromoDimensions.
        val properties = getKioskPromoBaseProperties(isSubscriber).apply {
            put(COMMON_PROP_CLICK_TEXT, buttonText)
            put(COMMON_PROP_CLICK_URL, KIOSK_SCREEN_URL)
            put(COMMON_PROP_EVENT_URL, getEventUrl(screenUrl))
            pianoProperties?.let {
                putAll(it.filterKioskPromoDimensions())
            }
        }

        tagSelfPromotionClick(properties)
    }

    fun tagKioskPromoProductClick(
        productName: String,
        productUrl: String,
        screenUrl: String,
        position: Int,
        isSubscriber: Boolean,
        pianoProperties: PianoAnalyticProperties?
    ) {
        val properties = getKioskPromoBaseProperties(isSubscriber).apply {
            put(COMMON_PROP_CLICK_TEXT, productName)
            put(COMMON_PROP_CLICK_URL, productUrl)
            // The position is stored as an Int, as given.
            put(COMMON_PROP_CLICK_ITEM_DETAIL, position)
            put(COMMON_PROP_EVENT_URL, getEventUrl(screenUrl))

            pianoProperties?.let {
                putAll(it.filterKioskPromoDimensions())
            }
        }

        tagSelfPromotionClick(properties)
    }

    fun tagKioskPromoScroll(screenUrl: String, pianoProperties: PianoAnalyticProperties?) {
        // Scroll is sent as a navigation, not a self-promotion event, and carries no variant.
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to KIOSK_PROMO_VAL_NAME,
            COMMON_PROP_CLICK_TEXT to KIOSK_PROMO_VAl_SCROLL,
            COMMON_PROP_EVENT_URL to getEventUrl(screenUrl),
        ).apply {
            pianoProperties?.let {
                putAll(it.filterKioskPromoDimensions())
            }
        }

        tagNavigation(properties)
    }

    fun tagKioskPromoDisplay(
        screenUrl: String,
        isSubscriber: Boolean,
        pianoProperties: PianoAnalyticProperties?
    ) {
        val properties = getKioskPromoBaseProperties(isSubscriber).apply {
            put(COMMON_PROP_EVENT_URL, getEventUrl(screenUrl))

            pianoProperties?.let {
                putAll(it.filterKioskPromoDimensions())
            }
        }

        tagSelfPromotionDisplay(properties)
    }

    fun tagKioskScreen(customProperties: Map<String, String>?) {
        // The kiosk and library screens both use the kiosk thematic value, but their paths and
        // first chapters differ.
        val page1 = setPageProperties(DIM15_VAL_KIOSK)
        tagScreenWithFirstChapter(KIOSK_SCREEN_URL, page1, customProperties)
    }

    fun tagLibraryScreen() {
        val page1 = setPageProperties(DIM15_VAL_KIOSK)
        tagScreenWithFirstChapter(LIBRARY_SCREEN_URL, page1)
    }

    fun tagMilibrisReaderPageDisplay(
        url: String,
        rubric: String?,
        title: String?,
        edition: String,
        totalPageNumber: Int,
        pageNumber: Int,
        orientation: String,
        date: Date
    ) {
        // The parution date is formatted by DateToStringUtils before it is stored as a string
        // property.
        val parutionDate = DateToStringUtils.getCompactDateUtcWithDashFormat(date)

        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MILIBRIS_VAL_NAME,
            COMMON_PROP_CLICK_URL to url,
            MILIBRIS_PROP_EDITION to edition,
            MILIBRIS_PROP_TOTAL_PAGE_NUMBER to totalPageNumber,
            MILIBRIS_PROP_PAGE_NUMBER to pageNumber,
            MILIBRIS_PROP_ORIENTATION to orientation,
            MILIBRIS_PROP_DATE to parutionDate
        )

        if (!rubric.isNullOrEmpty()) {
            properties[MILIBRIS_PROP_RUBRIC] = rubric
        }

        if (!title.isNullOrEmpty()) {
            // Html.fromHtml with flags 0 parses the markup, and interpolating the result yields
            // its plain text. Page 4 with title "<b>Une</b>" gives "P4 | Une".
            val plainTitle = Html.fromHtml(title, 0)
            properties[MILIBRIS_PROP_TITLE] = "P${pageNumber} | ${plainTitle}"
        }

        tagNavigation(properties)
    }

    fun tagPdfReaderScreen(editionCode: String, editionDate: Date) {
        val page = setPageProperties(DIM15_VAL_READER, DIM24_VAL_READER)

        // Builds the screen path "/pdf/<code>/<date>", with the date formatted by
        // DateToStringUtils.
        val url = String.format(
            PDF_READER_SCREEN_URL_BASE,
            editionCode,
            DateToStringUtils.getCompactDateUtcWithSlashFormat(editionDate)
        )

        tagScreen(url, page)
    }

    fun tagMilibrisScreen(editionUrl: String) {
        val screenProperties = setPageProperties(DIM15_VAL_READER, DIM24_VAL_READER)

        // The edition URL is used as the page, and the dimensions mark the reader.
        tagScreen(editionUrl, screenProperties)
    }

    fun tagClickOnSubscribeButtonOnHomeScreen(buttonLabel: String, sourceUrl: String) {
        // Subscribe-button clicks point click_url at the in-app offers path and name their
        // location in click_item_detail. The source becomes event_url.
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SUBSCRIPTION_VAL_CLICK,
            COMMON_PROP_CLICK_TEXT to buttonLabel,
            COMMON_PROP_CLICK_URL to INAPP_SCREEN_URL,
            COMMON_PROP_CLICK_ITEM_DETAIL to GENERIC_MODULE_HOME_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagClickOnSubscribeButtonOnPaywall(sourceUrl: String, isPooolPaywall: Boolean) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SUBSCRIPTION_VAL_CLICK,
            COMMON_PROP_CLICK_URL to INAPP_SCREEN_URL,
            COMMON_PROP_CLICK_ITEM_DETAIL to PAYWALL_VAL_NAME,
            COMMON_PROP_CLICK_TEXT to if (isPooolPaywall) PAYWALL_VAL_CLICK_TEXT_POOOL else PAYWALL_VAL_CLICK_TEXT_EI,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagClickOnSubscribeButtonOnKiosk(buttonLabel: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SUBSCRIPTION_VAL_CLICK,
            COMMON_PROP_CLICK_TEXT to buttonLabel,
            COMMON_PROP_CLICK_URL to INAPP_SCREEN_URL,
            COMMON_PROP_CLICK_ITEM_DETAIL to GENERIC_MODULE_KIOSQUE_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagClickOnSubscribeButtonOnMenu(buttonLabel: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SUBSCRIPTION_VAL_CLICK,
            COMMON_PROP_CLICK_ITEM_DETAIL to MENU_ITEM_VAL_NAME,
            COMMON_PROP_CLICK_URL to INAPP_SCREEN_URL,
            COMMON_PROP_CLICK_TEXT to buttonLabel,
            COMMON_PROP_EVENT_URL to getEventUrl(MENU_SCREEN_URL)
        )

        tagNavigation(properties)
    }

    fun tagClickOnSubscribeButtonOnToolBar(buttonLabel: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SUBSCRIPTION_VAL_CLICK,
            COMMON_PROP_CLICK_TEXT to buttonLabel,
            COMMON_PROP_CLICK_URL to INAPP_SCREEN_URL,
            COMMON_PROP_CLICK_ITEM_DETAIL to GENERIC_MODULE_TOOL_BAR_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagClickOnSubscribeButtonOnKioskEdition(kioskEditionLabel: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to SUBSCRIPTION_VAL_CLICK,
            COMMON_PROP_CLICK_TEXT to kioskEditionLabel,
            COMMON_PROP_CLICK_URL to INAPP_SCREEN_URL,
            COMMON_PROP_CLICK_ITEM_DETAIL to GENERIC_MODULE_KIOSQUE_EDITION_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagInAppProductPurchase(transactionId: String, tagInformation: Product.TagInformation) {
        // Requires a prior tagInAppProductCheckout. getCartProperties reads cartId with !! outside
        // any try, so a null cartId throws NullPointerException to the caller. The transaction map
        // holds the id, the payment mode and all cart properties.
        val cartProperties = getCartProperties(tagInformation)
        val transactionProperties = mutableMapOf<String, Any>(
            ECOMMERCE_PROP_TRANSACTION_ID to transactionId,
            ECOMMERCE_PROP_TRANSACTION_PAYMENT_MODE to ECOMMERCE_VAL_PAYMENT_MODE,
        ).apply { putAll(cartProperties) }

        val productProperties = getProductProperties(tagInformation)

        tagEcommercePurchaseConfirmed(productProperties, transactionProperties)

        // Cleared after the batch, so each purchase needs its own checkout to set a new cart id.
        cartId = null
    }

    /**
     * Envoie un [EVENT_PRODUCT_DISPLAY] pour chaque produit de la liste spécifiée
     * @param tagInformations
     */
    fun tagInAppProductDisplay(tagInformations: List<Product.TagInformation>) {
        // Each product is sent as its own product.display event, in list order. An empty list
        // sends nothing.
        val ecommerceProducts = tagInformations.map {
            getProductProperties(it)
        }

        tagEcommerceDisplayProducts(ecommerceProducts)
    }


    fun tagInAppProductCheckout(tagInformation: Product.TagInformation) {
        // A fresh random id for each checkout. It stays set until tagInAppProductPurchase clears
        // it, so getCartProperties can read it.
        cartId = UUID.randomUUID()
        val productProperties = getProductProperties(tagInformation)
        val cartProperties = getCartProperties(tagInformation)

        tagEcommerceCheckoutProducts(productProperties, cartProperties)
    }

    fun tagFolderContentOpening(contentIndex: Int, url: String, title: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to HEADER_CONTENT_VAL_NAME,
            COMMON_PROP_CLICK_ITEM_TYPE to HEADER_CONTENT_VAL_FOLDER,
            COMMON_PROP_CLICK_ITEM_DETAIL to String.format(HEADER_CONTENT_VAL_FOLDER_ITEM_BASE, contentIndex + 1),
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    /**
     * The folder header and the regular header share the main-article detail and differ in
     * click_item_type.
     */
    fun tagFolderHeaderContentOpening(url: String, title: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to HEADER_CONTENT_VAL_NAME,
            COMMON_PROP_CLICK_ITEM_TYPE to HEADER_CONTENT_VAL_FOLDER,
            COMMON_PROP_CLICK_ITEM_DETAIL to HEADER_CONTENT_VAL_MAIN,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    /**
     * Folder read-more reports fixed detail and text. Only the target URL and the source vary.
     */
    fun tagFolderReadMore(url: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to HEADER_CONTENT_VAL_NAME,
            COMMON_PROP_CLICK_ITEM_TYPE to HEADER_CONTENT_VAL_FOLDER,
            COMMON_PROP_CLICK_ITEM_DETAIL to HEADER_CONTENT_VAL_FOLDER_READ_MORE,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_TEXT to HEADER_CONTENT_VAL_FOLDER_READ_MORE_TEXT,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagHeaderContentOpening(url: String, title: String, sourceUrl: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to HEADER_CONTENT_VAL_NAME,
            COMMON_PROP_CLICK_ITEM_TYPE to HEADER_CONTENT_VAL_REGULAR,
            COMMON_PROP_CLICK_ITEM_DETAIL to HEADER_CONTENT_VAL_MAIN,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl)
        )

        tagNavigation(properties)
    }

    fun tagMyNewsScreen(pianoAnalyticProperties: PianoAnalyticProperties?, dimensions: AnalyticsDimensions?, numberOfBlocks: Int) {

        val screenProperties = setPageProperties(DIM15_VAL_MY_NEWS, DIM24_VAL_LIST, pianoAnalyticProperties)

        // The block count is stored as a string under the size dimension, in the same properties
        // object that setPageProperties returned.
        screenProperties[MY_NEWS_SIZE_DIMENSION_KEY] = numberOfBlocks.toString()
        tagScreen(MYNEWS_SCREEN_URL, screenProperties, dimensions)
    }

    fun tagMoreLink(label: String, url: String, sourceUrl: String, trackingDetails: String) {
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to BLOC_ITEM_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to label,
            COMMON_PROP_CLICK_ITEM_TYPE to MENU_ITEM_VAL_LIST,
            COMMON_PROP_CLICK_ITEM_DETAIL to trackingDetails,
            COMMON_PROP_CLICK_URL to url,
        )

        // Added after the literal, with the same effect as listing it there.
        properties[COMMON_PROP_EVENT_URL] = getEventUrl(sourceUrl)

        tagNavigation(properties)
    }

    fun tagReadLaterScreen(numberOfContents: Int, customProperties: Map<String, String>?) {
        val screenProperties = setPageProperties(DIM15_VAL_READ_LATER, DIM24_VAL_LIST)

        // The content count is stored as a string under its dimension key.
        screenProperties[NUMBER_OF_CONTENTS_DIMENSION_KEY] = numberOfContents.toString()

        tagScreen(READ_LATER_SCREEN_URL, screenProperties, null, customProperties)
    }

    fun tagPsoDetail(detailUrl: String, customProperties: Map<String, String>?) {
        // Detail and search screens share the thematic value and differ in page type. The page is
        // the URL passed in.
        val page1 = setPageProperties(DIM15_VAL_PSO, DIM24_VAL_PSO)
        tagScreen(detailUrl, page1, null, customProperties)
    }
    fun tagPsoSearch(searchUrl: String, customProperties: Map<String, String>?) {
        val page1 = setPageProperties(DIM15_VAL_PSO, DIM24_VAL_LIST)
        tagScreen(searchUrl, page1, null, customProperties)
    }

    fun tagClickOnReadLaterButtonInContentDetail(title: String, url: String, addAction: Boolean, pianoProperties: PianoAnalyticProperties?) {
        // The read-later helpers differ in click_item_detail and in where event_url comes from:
        // the content detail uses the content url itself, while lists, folders and related
        // contents use sourceUrl.
        val actionText = if (addAction) READ_LATER_VAL_ADD_ACTION else READ_LATER_VAL_DELETE_ACTION

        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to READ_LATER_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_TYPE to actionText,
            COMMON_PROP_CLICK_ITEM_DETAIL to READ_LATER_VAL_CLICK_ITEM_DETAIL_CONTENT_DETAIL_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(url),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }


    fun tagClickOnReadLaterButtonInContentList(title: String, url: String, addAction: Boolean, sourceUrl: String, pianoProperties: PianoAnalyticProperties?) {
        val actionText = if (addAction) READ_LATER_VAL_ADD_ACTION else READ_LATER_VAL_DELETE_ACTION

        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to READ_LATER_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_TYPE to actionText,
            COMMON_PROP_CLICK_ITEM_DETAIL to READ_LATER_VAL_CLICK_ITEM_DETAIL_CONTENT_LIST_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    fun tagClickOnReadLaterButtonInNotification(title: String, url: String) {
        // Always reports an add action and sets no event_url of its own. The stored page context
        // still supplies one through tagEvent.
        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to READ_LATER_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_TYPE to READ_LATER_VAL_ADD_ACTION,
            COMMON_PROP_CLICK_ITEM_DETAIL to READ_LATER_VAL_CLICK_ITEM_DETAIL_NOTIFICATION_NAME,
        )

        tagAction(properties)
    }

    fun tagClickOnReadLaterButtonInFolder(title: String, url: String, addAction: Boolean, sourceUrl: String, pianoProperties: PianoAnalyticProperties?) {
        val actionText = if (addAction) READ_LATER_VAL_ADD_ACTION else READ_LATER_VAL_DELETE_ACTION

        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to READ_LATER_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_TYPE to actionText,
            COMMON_PROP_CLICK_ITEM_DETAIL to READ_LATER_VAL_CLICK_ITEM_DETAIL_FOLDER_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    fun tagClickOnReadLaterInRelatedContent(
        title: String,
        url: String,
        addAction: Boolean,
        sourceUrl: String,
        pianoProperties: PianoAnalyticProperties?
    ) {
        val actionText = if (addAction) READ_LATER_VAL_ADD_ACTION else READ_LATER_VAL_DELETE_ACTION

        val properties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to READ_LATER_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to title,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_TYPE to actionText,
            COMMON_PROP_CLICK_ITEM_DETAIL to READ_LATER_VAL_CLICK_ITEM_DETAIL_RELATED_CONTENT_NAME,
            COMMON_PROP_EVENT_URL to getEventUrl(sourceUrl),
        ).apply {
            pianoProperties?.let { putAll(it) }
        }

        tagAction(properties)
    }

    /**
     * Overload without chapters, used by the fixed screens and the themed, portal and profile
     * pages.
     */
    private fun tagScreen(
        url: String, pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions? = null,
        customProperties: Map<String, Any>? = null
    ) {
        tagScreen(
            screenUrl = url,
            firstChapter = null,
            secondChapter = null,
            pianoAnalyticProperties = pianoAnalyticProperties,
            customProperties = customProperties,
            dimensions = dimensions
        )
    }

    /**
     * Central page.display builder. It assembles the page map, sends it through tagEvent, then
     * reports the same screen URL to WeboramaAnalyticsHelper with the dimensions.
     */
    private fun tagScreen(
        screenUrl: String,
        firstChapter: String?,
        secondChapter: String?,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        customProperties: Map<String, Any>?,
        dimensions: AnalyticsDimensions?
    ) {
        try {
            // Merge order decides which value wins for a shared key. Page and chapters come first,
            // then piano properties, datalayer entries, converted custom properties and, last,
            // pending notification properties.
            val page = mutableMapOf<String, Any>().apply {
                put(COMMON_PROP_PAGE, screenUrl)

                if (firstChapter != null) {
                    put(COMMON_PROP_PAGE_CHAPTER1, firstChapter)
                }

                if (secondChapter != null) {
                    put(COMMON_PROP_PAGE_CHAPTER2, secondChapter)
                }

                pianoAnalyticProperties?.let {
                    putAll(it)
                }
            }

            // The dimensions go only to WeboramaAnalyticsHelper. When the caller passed an object,
            // the datalayer ga entries are added to that same object.
            val analyticsDimensions = dimensions ?: AnalyticsDimensions()

            // userDatalayer may be null. Its xiti entries join the Piano page, and its ga entries
            // join the dimensions.
            val userDimensions = BaseApplication.getApplication().userTagManagerHelper.userDatalayer
            userDimensions?.xiti?.let {
                page.putAll(it)
            }

            userDimensions?.ga?.let {
                analyticsDimensions.putAll(it)
            }

            customProperties?.let {
                // Custom keys are renamed before merging, so utm_campaign arrives both as
                // src_campaign and as utm_campaign.
                page.putAll(it.convertTrackingProperties())
            }

            // Only a default: an event_url from piano or custom properties is kept.
            if (!page.containsKey(COMMON_PROP_EVENT_URL)) {
                page[COMMON_PROP_EVENT_URL] = getEventUrl(screenUrl)
            }

            // Consumed here, so notification source properties reach only the first screen tagged
            // after the notification.
            notificationProperties?.let {
                page.putAll(it)
                notificationProperties = null
            }

            // Any src_ key, whether from renamed UTM or at_ parameters or from notification
            // properties, brings src_force true unless a value is already present.
            val hasTrackingProperties = page.keys.any { it.startsWith(TRACKING_PROPERTIES_PREFIX) }

            if (hasTrackingProperties && !page.containsKey(COMMON_PROP_SOURCE_FORCE)) {
                page[COMMON_PROP_SOURCE_FORCE] = true
            }

            // tagEvent also stores this page's dimension keys, page and event_url as the context
            // for the events that follow.
            tagEvent(EVENT_PAGE_DISPLAY, page)

            WeboramaAnalyticsHelper.tagScreenView(screenUrl, analyticsDimensions)
        } catch (e: Exception) {
            // An exception thrown before tagEvent means no Piano event is sent. One thrown by
            // WeboramaAnalyticsHelper comes after it. Either way it is logged and not propagated.
            Log.e(e)
        }
    }

    /**
     * Deletes the user id held by the SDK. Does nothing before initialize has succeeded.
     */
    private fun clearXtId() {
        if (::tracker.isInitialized && isReady) {
            tracker.deleteUser()
        }
    }

    /**
     * Joins all arguments in order with no separator, so callers pass COMMON_PROP_SEPARATOR
     * explicitly.
     */
    private fun concat(vararg string: String): String {
        val stringBuilder = StringBuilder()
        for ( i in string) {
            stringBuilder.append(i)
        }
        return stringBuilder.toString()
    }

    /**
     * Renames tracking keys to the src_ scheme. Keys are visited in sorted order, the first value
     * mapped to a renamed key wins, and every utm_ key is also copied under its own name. E.g.
     * {utm_source=nl, at_medium=push, utm_medium=mail} gives src_medium=push, utm_medium=mail,
     * src_detail=nl and utm_source=nl.
     */
    private fun Map<String, Any>.convertTrackingProperties(): MutableMap<String, Any> {
        val result : MutableMap<String, Any> = mutableMapOf()

        this.toSortedMap().forEach {
            // replace rewrites every occurrence of utm_ or at_ anywhere in the key, not only a
            // prefix. Keys containing neither, such as event_url or dimension keys, pass through
            // unchanged.
            val key = when(it.key) {
                UTM_TERM_TRACKING_PROPERTIES, UTM_CONTENT_TRACKING_PROPERTIES -> TRACKING_PROPERTIES_PREFIX + it.key
                UTM_SOURCE_TRACKING_PROPERTIES -> it.key.replace(UTM_SOURCE_TRACKING_PROPERTIES, SRC_DETAIL_TRACKING_PROPERTIES)
                else -> it.key.replace(UTM_PROPERTIES_PREFIX, TRACKING_PROPERTIES_PREFIX).replace(AT_PROPERTIES_PREFIX, TRACKING_PROPERTIES_PREFIX)
            }

            // Earlier keys in sorted order keep their value, and at_ keys sort before utm_ keys,
            // so at_medium beats utm_medium for src_medium.
            if (!result.containsKey(key)) {
                result[key] = it.value
            }

            // UTM parameters are also kept under their original name
            if (it.key.startsWith(UTM_PROPERTIES_PREFIX)) {
                result[it.key] = it.value
            }
        }

        return result
    }

    /**
     * Registers the given keys with privacyIncludeProperties, passing no mode list. Does nothing
     * before initialize has succeeded.
     */
    private fun exemptDimensions(properties: Array<String>) {
        if (::tracker.isInitialized && isReady) {
            tracker.privacyIncludeProperties(properties)
        }
    }

    /**
     * A copy of the datalayer xiti entries, or an empty map when the datalayer or its xiti map is
     * null.
     */
    private fun getAllUserDimensions(): Map<String, Any> {
        val userDimensions = BaseApplication.getApplication().userTagManagerHelper.userDatalayer

        return  userDimensions?.xiti?.let {
            it.toMutableMap()
        } ?: mutableMapOf()
    }

    /**
     * The cart is built from one product: its price and tax-free price become the cart turnovers,
     * and both quantities are 1. cartId!! throws when no checkout has set it.
     */
    private fun getCartProperties(productTagInformation: Product.TagInformation): Map<String, Any> {
        val cartProperties = mutableMapOf<String, Any>().apply {
            put(ECOMMERCE_PROP_CART_ID, cartId!!)
            put(ECOMMERCE_PROP_CART_CURRENCY, productTagInformation.currency)
            put(ECOMMERCE_PROP_CART_PRICE, productTagInformation.price)
            put(ECOMMERCE_PROP_CART_PRICE_TAX_FREE, productTagInformation.priceTaxFree)
            put(ECOMMERCE_PROP_CART_QUANTITY, ECOMMERCE_VAL_QUANTITY)
            put(ECOMMERCE_PROP_CART_DISTINCT_QUANTITY, ECOMMERCE_VAL_QUANTITY)
        }

        return cartProperties
    }

    /**
     * Prefixes the website base URL unless the input already contains it anywhere. A relative path
     * such as "/menu" gets the base in front, and a URL already on the site is returned unchanged.
     */
    private fun getEventUrl(inputUrl: String): String =
        if (!inputUrl.contains(ApplicationData.getWebsiteBaseUrl()))
            "${ApplicationData.getWebsiteBaseUrl()}$inputUrl"
        else
            inputUrl

    private fun getKeywordFromUrl(relativeUrl: String): String =
        ContentUtils.getKeywordFromRelativeUrl(relativeUrl)

    /**
     * Self-promotion base whose variant is the subscriber value when isSubscriber is true, the
     * non-subscriber value otherwise. Callers add texts, URLs and the filtered dimensions.
     */
    private fun getKioskPromoBaseProperties(isSubscriber: Boolean): MutableMap<String, Any> =
        mutableMapOf<String, Any>(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_SELFPROMOTION,
            ONSITEAD_PROP_CATEGORY to ONSITEAD_VAL_DATA,
            ONSITEAD_PROP_CAMPAIGN to KIOSK_PROMO_VAL_NAME,
            ONSITEAD_PROP_VARIANT to if (isSubscriber) KIOSK_PROMO_VAL_SUBSCRIBER else KIOSK_PROMO_VAL_NO_SUBSCRIBER
        )

    private fun getMenuBaseProperties(
        name: String,
        url: String,
        blockName: String?,
        folderName: String?,
    ): MutableMap<String, Any> {
        // A null block counts as empty. The detail is "block :: folder" only when folderName is
        // non-empty, so ("Sport", "Foot") gives "Sport :: Foot", ("Sport", null) gives "Sport" and
        // (null, "") gives "".
        val block = blockName ?: ""
        return mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_TEXT to name,
            COMMON_PROP_CLICK_URL to url,
            COMMON_PROP_CLICK_ITEM_DETAIL to if (!folderName.isNullOrEmpty()) block + COMMON_PROP_SEPARATOR + folderName else block
        )
    }

    /**
     * Base for fixed menu entries. Each call returns a fresh map, so callers can add to it.
     */
    private fun getMenuBaseProperties(): MutableMap<String, Any> =
        mutableMapOf(
            COMMON_PROP_CLICK to MENU_ITEM_VAL_CLICK_NAME,
            COMMON_PROP_CLICK_ITEM_DETAIL to MENU_ITEM_VAL_NAME
        )

    /**
     * Unlike getPaywallBaseProperties, creation is left for the caller to fill with the scenario.
     */
    private fun getPooolPaywallBaseProperties(): MutableMap<String, Any> =
        mutableMapOf(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_PUBLISHER,
            ONSITEAD_PROP_CATEGORY to PAYWALL_VAL_ACQUISITION,
            ONSITEAD_PROP_CAMPAIGN to PAYWALL_VAL_NAME,
            ONSITEAD_PROP_ADVERTISER to PAYWALL_VAL_POOOL
        )

    /**
     * A read-only copy of the last page context, empty before any page.display has been tagged.
     */
    private fun getPageContext(): Map<String, Any> = pageProperties?.toMap() ?: emptyMap()

    private fun getPaywallBaseProperties(): MutableMap<String, Any> =
        mutableMapOf(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_PUBLISHER,
            ONSITEAD_PROP_CATEGORY to PAYWALL_VAL_ACQUISITION,
            ONSITEAD_PROP_CAMPAIGN to PAYWALL_VAL_NAME,
            ONSITEAD_PROP_CREATION to PAYWALL_VAL_EI,
            ONSITEAD_PROP_ADVERTISER to PAYWALL_VAL_EI,
        )

    /**
     * One product property map per TagInformation. It is mutable so the e-commerce senders can add
     * the cart and transaction ids.
     */
    private fun getProductProperties(productTagInformation: Product.TagInformation): MutableMap<String, Any> {
        val productProperties = mutableMapOf<String, Any>().apply {
            put(ECOMMERCE_PROP_PRODUCT_ID, productTagInformation.id)
            put(ECOMMERCE_PROP_PRODUCT, productTagInformation.product)
            put(ECOMMERCE_PROP_PRODUCT_BRAND, productTagInformation.brand)
            put(ECOMMERCE_PROP_PRODUCT_PRICE, productTagInformation.price)
            put(ECOMMERCE_PROP_PRODUCT_PRICE_TAX_FREE, productTagInformation.priceTaxFree)
            put(ECOMMERCE_PROP_PRODUCT_CAT1, productTagInformation.category1)
            put(ECOMMERCE_PROP_PRODUCT_CAT2, productTagInformation.category2)
            put(ECOMMERCE_PROP_PRODUCT_CAT3, productTagInformation.category3)
            put(ECOMMERCE_PROP_PRODUCT_VARIANT, productTagInformation.variant)
            put(ECOMMERCE_PROP_PRODUCT_DISCOUNT, productTagInformation.discount)
            put(ECOMMERCE_PROP_PRODUCT_CURRENCY, productTagInformation.currency)
            put(ECOMMERCE_PROP_PRODUCT_QUANTITY, ECOMMERCE_VAL_QUANTITY)
        }

        return productProperties
    }

    /**
     * Publisher base for the consent banner. Its format reflects folded, and callers add the click
     * text.
     */
    private fun getRecollectionBaseProperties(folded: Boolean): MutableMap<String, Any> =
        mutableMapOf(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_PUBLISHER,
            ONSITEAD_PROP_CATEGORY to ONSITEAD_VAL_DATA,
            ONSITEAD_PROP_CAMPAIGN to RECOLLECTION_VAL_NAME,
            ONSITEAD_PROP_FORMAT to if (folded) RECOLLECTION_VAL_FOLDED else RECOLLECTION_VAL_UNFOLDED,
        )

    private fun getSectionFromUrl(relativeUrl: String): String =
        ContentUtils.getSectionFromRelativeUrl(relativeUrl)

    private fun getUserProfileMessageBaseProperties(
        url: String,
        pianoProperties: PianoAnalyticProperties?,
    ): MutableMap<String, Any> {
        // Piano properties come first, then event_url, then the datalayer xiti entries. Each later
        // step replaces same-named keys.
        val properties = mutableMapOf<String, Any>(
            ONSITEAD_PROP_TYPE to ONSITEAD_VAL_SELFPROMOTION,
        ).apply {
            pianoProperties?.let {
                putAll(it)
            }
            put(COMMON_PROP_EVENT_URL, getEventUrl(url))
        }

        val userDimensions = BaseApplication.getApplication().userTagManagerHelper.userDatalayer
        userDimensions?.xiti?.let {
            properties.putAll(it)
        }

        return properties
    }

    /**
     * Returns a new PianoAnalyticProperties holding only the receiver's thematic and page type
     * entries, and leaves the receiver as is.
     */
    private fun PianoAnalyticProperties.filterKioskPromoDimensions(): PianoAnalyticProperties {
        return PianoAnalyticProperties().apply {
            this@filterKioskPromoDimensions.forEach { (key, value) ->
                if (
                    key == MAIN_THEMATIC_DIMENSION_KEY ||
                    key == PAGE_TYPE_DIMENSION_KEY
                ) {
                    put(key, value)
                }
            }
        }
    }

    private fun setPageContext(pageDisplayProperties: MutableMap<String, Any>) {
        // Replaces the whole context with the keys that start with "dimension", plus page and
        // event_url. E.g. {page=/menu, dimension15=Menu, click=x} keeps page and dimension15.
        pageProperties = pageDisplayProperties.filter { (key, _) ->
            key.startsWith("dimension") ||
                    key == COMMON_PROP_PAGE ||
                    key == COMMON_PROP_EVENT_URL
        }.toMutableMap()
    }

    private fun setPageProperties(
        mainThematic: String,
        pageCategory: String? = null,
        pianoAnalyticProperties: PianoAnalyticProperties? = null
    ): PianoAnalyticProperties {
        // Writes the thematic and, when given, the page type into the passed object if there is
        // one, else into a new one, and returns it. Existing values under these two keys are
        // overwritten.
        return (pianoAnalyticProperties ?: PianoAnalyticProperties()).apply {
            put(
                MAIN_THEMATIC_DIMENSION_KEY,
                mainThematic
            )

            pageCategory?.let {
                put(
                    PAGE_TYPE_DIMENSION_KEY,
                    pageCategory
                )
            }
        }
    }

    private fun setXtId(xtId: String?) {
        // Always deletes the current user first, then sets the new id only when it is non-empty,
        // so null or "" leaves no user set.
        clearXtId()
        if (::tracker.isInitialized && isReady) {
            if (!xtId.isNullOrEmpty()) {
                tracker.setUser(xtId)
            }
        }
    }

    /**
     * Clicks that change state go out as click.action, while those that lead elsewhere go through
     * tagNavigation as click.navigation.
     */
    private fun tagAction(properties: Map<String, Any>) {
        tagEvent(EVENT_ACTION, properties)
    }

    private fun tagEcommerceCheckoutProducts(
        productProperties: MutableMap<String, Any>,
        cartProperties: Map<String, Any>
    ) {
        // The product gets the cart id and the creation flag. add_to_cart and cart.payment are
        // then sent in one batch, in insertion order, since mutableMapOf keeps that order.
        productProperties[ECOMMERCE_PROP_CART_ID] = cartId!!
        productProperties[ECOMMERCE_PROP_PRODUCT_CART_CREATION] = true
        val events = mutableMapOf<String, Map<String, Any>>().apply {
            put(EVENT_PRODUCT_ADD, productProperties)
            put(EVENT_CART_PAYMENT, cartProperties)
        }
        tagEvents(events)
    }

    private fun tagEcommerceDisplayProducts(propertyList: List<Map<String, Any>>) {
        for (properties in propertyList) {
            tagEvent(EVENT_PRODUCT_DISPLAY, properties)
        }
    }

    private fun tagEcommercePurchaseConfirmed(
        productProperties: MutableMap<String, Any>,
        transactionProperties: Map<String, Any>
    ) {
        productProperties[ECOMMERCE_PROP_CART_ID] = cartId!!
        // Copies the transaction id into the product so both events share the cart and transaction
        // ids. The !! rely on a prior checkout and on tagInAppProductPurchase having put the id.
        productProperties[ECOMMERCE_PROP_TRANSACTION_ID] = transactionProperties[ECOMMERCE_PROP_TRANSACTION_ID]!!
        val events = mutableMapOf<String, Map<String, Any>>().apply {
            put(EVENT_PRODUCT_PURCHASED, productProperties)
            put(EVENT_TRANSACTION_CONFIRMED, transactionProperties)
        }
        tagEvents(events)
    }

    /**
     * Sends one event for every tag path except the e-commerce batches. Nothing is sent before
     * initialize has succeeded, and SDK exceptions are logged, not thrown.
     */
    private fun tagEvent(eventName: String, properties: Map<String, Any>) {

        if (::tracker.isInitialized && isReady) {
            try {
                //Inject current page context if not a page
                val combinedProperties = properties.toMutableMap()
                // For non-page events the stored context is merged over the event's own keys, so
                // once a page has been tagged its event_url replaces the one a click helper
                // computed. A page.display instead becomes the new context.
                if (eventName != EVENT_PAGE_DISPLAY) {
                    combinedProperties.putAll(getPageContext())
                } else {
                    setPageContext(combinedProperties)
                }

                //Includes some special properties in events
                exemptDimensions(properties.keys.toTypedArray())

                // The combined copy is sent, so the caller's map is not modified here.
                tracker.sendEvent(Event(eventName, combinedProperties))
            } catch (e: Exception) {
                Log.e(e)
            }
        }
    }

    /**
     * Builds one Event per entry in map order, registering each event's own keys first. It then
     * merges the page context as tagEvent does and sends the list in a single SDK call.
     */
    private fun tagEvents(events: Map<String, Map<String, Any>>) {
        if (::tracker.isInitialized && isReady) {
            try {
                //Parse events names and properties
                val eventsParameters = mutableListOf<Event>()
                events.forEach {
                    //Includes some special properties in events
                    exemptDimensions(it.value.keys.toTypedArray())

                    val event = Event(it.key, it.value)

                    eventsParameters.add(event)
                }

                // Inject current page context if not a page
                eventsParameters.forEach {
                    if (it.name != EVENT_PAGE_DISPLAY) {
                        // Merged into each Event's data after construction. Context values win
                        // over same-named keys here too.
                        it.data.putAll(getPageContext())
                    } else {
                        it.data.apply {
                            setPageContext(this)
                        }
                    }
                }

                tracker.sendEvents(eventsParameters)
            } catch (e: Exception) {
                Log.e(e)
            }
        }
    }

    private fun tagNavigation(properties: Map<String, Any>) {
        tagEvent(EVENT_NAVIGATION, properties)
    }

    /**
     * Overwrites onsitead_type with the publisher value in the caller's map before sending.
     */
    private fun tagPublisherClick(properties: MutableMap<String, Any>) {
        properties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_PUBLISHER
        tagEvent(EVENT_PUBLISHER_CLICK, properties)
    }

    private fun tagPublisherDisplay(properties: MutableMap<String, Any>) {
        properties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_PUBLISHER
        tagEvent(EVENT_PUBLISHER_DISPLAY, properties)
    }

    /**
     * The first chapter is the path without one leading slash, so "/kiosk" gives "kiosk". A path
     * without a leading slash is used unchanged.
     */
    private fun tagScreenWithFirstChapter(
        url: String,
        pianoAnalyticProperties: PianoAnalyticProperties? = null,
        customProperties: Map<String, Any>? = null
    ) {
        tagScreen(
            screenUrl = url,
            firstChapter = url.removePrefix("/"),
            secondChapter = null,
            pianoAnalyticProperties = pianoAnalyticProperties,
            customProperties = customProperties,
            dimensions = null
        )
    }

    private fun tagSelfPromotionClick(properties: MutableMap<String, Any>, pianoAnalyticProperties: PianoAnalyticProperties?) {
        // Piano properties are merged before onsitead_type is forced, so any onsitead_type they
        // carry is replaced.
        pianoAnalyticProperties?.let {
            properties.putAll(it)
        }

        return tagSelfPromotionClick(properties)
    }

    private fun tagSelfPromotionClick(properties: MutableMap<String, Any>) {
        properties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_SELFPROMOTION
        tagEvent(EVENT_SELF_PROMOTION_CLICK, properties)
    }

    private fun tagSelfPromotionDisplay(properties: MutableMap<String, Any>, pianoAnalyticProperties: PianoAnalyticProperties?) {
        pianoAnalyticProperties?.let {
            properties.putAll(it)
        }

        return tagSelfPromotionDisplay(properties)
    }

    private fun tagSelfPromotionDisplay(properties: MutableMap<String, Any>) {
        properties[ONSITEAD_PROP_TYPE] = ONSITEAD_VAL_SELFPROMOTION
        // The datalayer xiti entries are added after onsitead_type, so a same-named datalayer key
        // would replace earlier values. Self-promotion clicks do not get these entries.
        val userTagDimensions = getAllUserDimensions()
        properties.putAll(userTagDimensions)
        tagEvent(EVENT_SELF_PROMOTION_DISPLAY, properties)
    }

    private fun tagTabBar(name: String, destination: String) {
        // Tab bar clicks carry the tab label as text and its destination as click_url, sent as
        // navigation.
        val eventProperties = mutableMapOf<String, Any>(
            COMMON_PROP_CLICK to TAB_BAR_VAl_NAME,
            COMMON_PROP_CLICK_TEXT to name,
            COMMON_PROP_CLICK_URL to destination,
        )
        tagNavigation(eventProperties)
    }
}
