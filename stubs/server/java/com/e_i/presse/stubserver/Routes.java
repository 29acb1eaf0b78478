// Stand-in for the publisher's servers: every path they answer, in one table.
package com.e_i.presse.stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The paths of the stand-in. Bases for the app (http://127.0.0.1:port + prefix):
 * JSON API {@link #JSON}, website {@link #WEBSITE}, authenticated website {@link #AUTHENTICATED_WEBSITE},
 * GSOC services {@link #GSOC}, XML services {@link #XML}; images and media are served under /img/ and /media/.
 * The qualification servers are the same paths under {@link #QUALIFICATION}, answered from the same data.
 *
 * Conventions: parameters come from the query string or a form body (x-www-form-urlencoded); pages start
 * at 1 ("page", default 1; "size", default 20). Dates are ISO 8601 with offset ("2026-12-17T07:07:00+01:00").
 * Content types on the wire: article, gallery, video, audio, live (a match live when detail.type is a sport),
 * richContent, richLive, survey. The session is the IdSes cookie: set by connect and create, emptied by logout.
 * Errors answer {"code", "message"}; login codes: 521 unknown account, 524 wrong password, 401 not connected.
 * Content lists answer the ContentsDto fields {title, contents: [ContentLight], skinKey, numberOfItems (all
 * pages), hasNextPage, event, dimensions, pianoAnalyticProperties, dfp, listLinks}.
 */
final class Routes {

    static final String JSON = "/json/";
    static final String WEBSITE = "/www/";
    static final String AUTHENTICATED_WEBSITE = "/c/";
    static final String GSOC = "/gsoc/";
    static final String XML = "/xml/";
    static final String QUALIFICATION = "/qualif/";

    interface Handler {
        void handle(StubServer.Call call) throws IOException;
    }

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    Routes(Store store) {
        Editorial editorial = new Editorial(store);
        Accounts accounts = new Accounts(store);
        Services services = new Services(store);

        // ---- contents (ContentLight lists, ContentDeserializer detail)
        exact.put(JSON + "contents", editorial::contents);                 // keyword, type, entity, withEvent, withFolder, page, size -> content list
        exact.put(JSON + "contents/search", editorial::search);            // q, page, size -> content list of the contents holding every word
        exact.put(JSON + "contents/mostviewed", editorial::mostViewed);    // max, sinceHours, excludedTags (comma-separated keywords) -> content list by views
        exact.put(JSON + "contents/entity", editorial::byEntity);          // label, withEvent, page, size -> {entity {label, url, hasData, + its card (name, headline, description, image...) when it has one}, + content list}
        exact.put(JSON + "contents/byblock", editorial::byBlock);          // blocks "relUrl,n,requested,flag;...", key, withEvent -> {blocks [{blockLayout, contents, links}], event, dimensions, pianoAnalyticProperties, dfp}
        exact.put(JSON + "contents/bykeys", editorial::byKeys);            // keys (comma-separated) -> content list in that order (read-later list)
        exact.put(JSON + "content", editorial::detail);                    // url (relative URL or key) -> content detail, "authorized" from the session's rights
        // ---- portals, menus, layouts
        exact.put(JSON + "portal", editorial::portal);                     // key or url, page -> {portal {...}} (PortalParser); a keyword url without a portal gives a simple list
        exact.put(JSON + "menus/horizontal", editorial::horizontalMenu);   // -> {menus [menu]} of the home tabs, those in their date window
        exact.put(JSON + "menus/main", editorial::mainMenu);               // -> {blocks [{key, title, displayType, menus [menu]}]} of the burger menu
        exact.put(JSON + "layouts/homes", editorial::homes);               // -> {homes [{key, title, url, editionCode, latitude, longitude}]}
        exact.put(JSON + "layouts/custompage", editorial::customPage);     // keywords (comma-separated) -> {blocks [{relativeUrl, title, numberOfItems}]} of the known ones
        exact.put(JSON + "cities", editorial::cities);                     // q, page, size -> {cities [{name, keywordList, latitude, longitude}], numberOfItems}
        // ---- configuration
        exact.put(JSON + "skins", editorial::skins);                       // -> {skins [Skin]} started, "promoted" for the promoted one
        exact.put(JSON + "configuration", editorial::configuration);       // -> GlobalConfiguration fields, with electionConfiguration
        exact.put(JSON + "templates", editorial::templates);               // -> TemplateList fields (HTML templates)
        exact.put(JSON + "ads/configuration", editorial::adConfiguration); // -> ad configuration object (kept as a string by the app), displayAds from the session
        exact.put(JSON + "notifications/models", editorial::notificationModels); // edition (optional) -> {models [NotificationModel]}
        exact.put(JSON + "version", editorial::version);                   // version, os -> {state OLDER|OUTDATED|UP_TO_DATE, message, url, current, minimum}
        exact.put(JSON + "rating/campaign", services::ratingCampaign);     // lastCampaignId -> the running RateCampaign, 204 when none or already seen
        exact.put(JSON + "inapp/page", accounts::inAppPage);               // -> InAppPageInformation {title, subtitle, legalText, products [Product]}
        exact.put(JSON + "purchase/order", accounts::purchaseOrder);       // token, productId -> 411: no store purchase ever completes here
        // ---- comments, views, votes
        exact.put(JSON + "comments", editorial::comments);                 // url or key, page, size -> CommentList {nbItems, page, hasNextPage, items [Comment]}
        exact.put(GSOC + "postcomment", editorial::postComment);           // encdata (content gsoc), title, text; connected -> {success, message, comment}
        exact.put(GSOC + "incrementviews", editorial::incrementViews);     // encdata (content gsoc) -> {key, views}
        exact.put(XML + "ws", editorial::xmlService);                      // Code_WS=WS_Voter, pSondageId, pOptionPosition -> <WS_Voter><Code/><Message/><Sondage/></WS_Voter>
        exact.put(JSON + "votes", editorial::voteResults);                 // key -> {key, total, options [{key, position, count, percent}]}
        // ---- accounts
        exact.put(JSON + "user/connect", accounts::connect);               // email, password, resetDevices, validateCgu -> ConnectionDto + Set-Cookie IdSes=<session>
        exact.put(JSON + "user/connect/facebook", accounts::externalConnect); // token, resetDevices -> 521: no external sign-in here
        exact.put(JSON + "user/connect/google", accounts::externalConnect);   // token, resetDevices -> 521: no external sign-in here
        exact.put(JSON + "user/whoami", accounts::whoAmI);                 // (session) -> ConnectionDto, or 401 + IdSes= (disconnected)
        exact.put(JSON + "user/logout", accounts::logout);                 // (session) -> {message} + Set-Cookie IdSes= (empty)
        exact.put(JSON + "user/create", accounts::create);                 // title, lastName, firstName, email, password, cgu, websiteEmailing, partnersEmailing -> CreateAccountDto + IdSes
        exact.put(JSON + "user/password/reset", accounts::resetPassword);  // email -> {message}, 521 when unknown
        exact.put(JSON + "user/password/modify", accounts::modifyPassword); // oldPassword, newPassword (session) -> {message}, 524 when the old one is wrong
        exact.put(JSON + "user/capabilities", accounts::capabilities);     // (session) -> UserCapabilities {isSubscriber, hasEssential, shouldAdsBeDisplayed, promoteInApp, promoteKiosk}
        exact.put(JSON + "user/data", accounts::userData);                 // GET (session) -> UserDataDto {user}; POST profile fields -> {message} (SendUserData)
        exact.put(JSON + "user/profilelayout", accounts::profileLayout);   // (session) -> UserProfileLayout (UserProfileLayoutDeserializer)
        exact.put(JSON + "user/datalayer", accounts::datalayer);           // (session) -> UserDatalayer {xiti {connected, subscriber}, ga {same}}
        exact.put(JSON + "readlater", accounts::readLater);                // GET (session) -> {items [{key, state, date}]}; POST JSON [{key, state, date}] (or form param items) merges (newest date wins, the posted one at equal dates) -> same
        // ---- kiosk, leisure events, elections, hits
        exact.put(JSON + "kiosk/catalog", services::kioskCatalog);         // favorite, home (edition codes) -> KioskProducts {universeMap, highlightEdition, favoriteEditionCode}, access from the session
        exact.put(JSON + "pso/categories", services::psoCategories);       // -> {categories [{key, label}]}
        exact.put(JSON + "pso/locations", services::psoLocations);         // q -> {locations [{key, label}]}
        exact.put(JSON + "pso/search", services::psoSearch);               // url or category, location, text, start, end (yyyy-MM-dd), page, size -> PsoResults {events, numberOfItems, hasNextPage}
        exact.put(JSON + "pso/detail", services::psoDetail);               // url -> PsoDetail {event, categoryFilters, locationFilters}
        exact.put(JSON + "election/towns", services::electionTowns);       // key (election), name -> ElectionTownList {input, towns [ElectionTown]}
        exact.put(JSON + "logcrash", services::logcrash);                  // POST report -> {received}; GET -> {reports [...]}
        exact.put("/weborama/hit", services::weborama);                    // any parameters -> {received}; kept
        exact.put(JSON + "weborama/hits", services::weboramaHits);         // -> {hits [...]} received so far
        // ---- website, images, media
        prefixes.put(WEBSITE, editorial::webPage);                         // /www/<content or keyword url> -> HTML page; /www/liseuse/editions-numeriques -> kiosk page
        prefixes.put(AUTHENTICATED_WEBSITE, accounts::customerAreaPage);    // /c/espace-client/... (session) -> HTML page, 401 page without a session
        prefixes.put("/img/", services::image);                            // /img/<name>.png?w=&h= -> placeholder PNG, colour from the name
        prefixes.put("/media/", services::media);                          // /media/<name> -> one second of silence (WAV)
    }

    void dispatch(StubServer.Call call) throws IOException {
        Handler handler = exact.get(call.path.replaceAll("/+$", ""));
        if (handler == null) {
            for (Map.Entry<String, Handler> prefix : prefixes.entrySet()) {
                if (call.path.startsWith(prefix.getKey())) {
                    handler = prefix.getValue();
                    break;
                }
            }
        }
        if (handler == null) {
            call.error(404, 404, "Aucun service à " + call.path);
        } else {
            handler.handle(call);
        }
    }
}
