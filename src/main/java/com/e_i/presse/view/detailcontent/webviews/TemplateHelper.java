/*
 * Builds whole HTML pages for articles, restricted previews, rich contents and live pages by
 * filling templates from a TemplateList. Each public method runs on the templating executor and
 * builds a map from placeholder keys to HTML fragments. Shared entries come from
 * getReplaceableElementsForAll, and type-specific entries are added after them. It then fills the
 * global template once and posts the result to a LiveData. Fragments are themselves made by
 * filling smaller templates from the same TemplateList, so a page is built bottom-up: comments
 * inside the comment list, keywords inside the keyword list, menu items inside the portal menu.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.Skin;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.RichLive;
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeVideoComponent;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.log.LogHelper;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.skin.SkinThemeHelper;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.utils.ContentUtils;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.TemplateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A class to create an HTML page from templates
 */
public class TemplateHelper {

    // Replace Datas identifiers : variables
    private static final String GLOBAL_HTML_CSS_CLASS = "${HTML_CSS_CLASS}";
    /**
     * Every identifier here has the form "${NAME}" that findAllTemplateKey matches. When a fill
     * map holds no entry for an identifier found in a template, that placeholder is removed rather
     * than left in the page.
     */
    private static final String GLOBAL_FLAG = "${FLAGPAID}";
    private static final String GLOBAL_TITLE = "${TITLE}";
    private static final String GLOBAL_IMAGE_AND_HEADLINE = "${IMAGE_AND_HEADLINE}";
    private static final String GLOBAL_VIDEO_AND_HEADLINE = "${VIDEO_AND_HEADLINE}";
    private static final String GLOBAL_COMMENT_LIST = "${COMMENTS}";
    private static final String GLOBAL_DIDOMI = "${DIDOMI}";
    private static final String GLOBAL_AD_PARTNER = "${OUTBRAIN}";
    private static final String GLOBAL_NUMBER_OF_VIEWS = "${VIEW_COUNTER}";
    private static final String GLOBAL_BODY_CSS_CLASS = "${BODY_CSS_CLASS}";
    private static final String GLOBAL_KEYWORDS_LIST = "${KEYWORDS}";
    private static final String CONTENT = "${CONTENT}";
    private static final String STAND_FIRST = "${STAND_FIRST}";
    private static final String PAYWALL_CONTENT = "${PAYWALL}";
    private static final String RICH_LIVE_KEY = "${RICH_LIVE}";

    // Replace Datas identifiers : keyword
    private static final String KEYWORDS_TEMPLATE_KEYWORD_NAME = "${KEYWORD_NAME}";
    private static final String KEYWORDS_TEMPLATE_KEYWORD_INDEX = "${KEYWORD_INDEX}";

    // Replace Datas identifiers : image
    private static final String IMG_TEMPLATE_URL = "${URL}";
    private static final String IMG_TEMPLATE_CAPTION = "${CAPTION}";

    // Replace Datas identifiers : Headline
    private static final String HEADLINE_TEMPLATE_HEADLINE = "${HEADLINE}";
    private static final String HEADLINE_TEMPLATE_IMAGE_COUNTER = "${IMAGE_COUNTER}";
    private static final String HEADLINE_TEMPLATE_IMAGE_URL = "${IMAGE_URL}";
    private static final String HEADLINE_TEMPLATE_IMAGE_CAPTION = "${IMAGE_CAPTION}";

    // Replace Datas identifiers : comment
    private static final String COMMENTS_TEMPLATE_PREVIEW = "${COMMENTS_PREVIEW}";
    private static final String COMMENT_TEMPLATE_AUTHOR = "${COMMENT_AUTHOR}";
    private static final String COMMENT_TEMPLATE_AUTHOR_ICON = "${COMMENT_AUTHOR_ICON}";
    private static final String COMMENT_TEMPLATE_DATE = "${COMMENT_DATE}";
    private static final String COMMENT_TEMPLATE_TITLE = "${COMMENT_TITLE}";
    private static final String COMMENT_TEMPLATE_CONTENT = "${COMMENT_TEXT}";

    // Replace Datas identifiers : Digiteka
    private static final String DIGITEKA_META_KEY = "${DIGITEKA_META}";
    /**
     * Format pattern whose single %s receives the content URL. The resulting canonical link tag
     * becomes the value of DIGITEKA_META_KEY.
     */
    private static final String DIGITEKA_URL_REFERER = "<link rel='canonical' href='%s'>";
    /**
     * Compared with a video component's provider through equals, so the match is exact and
     * case-sensitive.
     */
    private static final String DIGITEKA_PROVIDER = "digiteka";

    // Replace Datas identifiers : didomi
    private static final String DIDOMI_TEMPLATE_WEBKEY = "${DIDOMI_WEBKEY}";
    private static final String DIDOMI_TEMPLATE_CONSENT = "${DIDOMI_CONSENT}";
    /**
     * Appended after the consent template text before filling, so in the page it always follows
     * the consent markup.
     */
    private static final String CONSENT_MODULE_ACTIVATION_SCRIPT =
            "<script type=\"text/javascript\">var activateConsentModule=true;</script>";

    // Replace Datas identifiers : META article
    private static final String METAS_AUTHOR_KEY = "${AUTHOR}";
    private static final String METAS_TOGGLE_MODIFICATION_DATE_KEY = "${MODIFICATION_CSS_CLASS}";
    private static final String METAS_MODIFICATION_DATE_KEY = "${MODIFICATION_DATE}";
    private static final String METAS_PUBLICATION_DATE_KEY = "${PUBLICATION_DATE}";
    /**
     * Written into the modification toggle key only when the modification date is strictly later
     * than the creation date. Otherwise the toggle placeholder renders empty.
     */
    private static final String METAS_DISPLAY_MODIFICATION_DATE_VALUE = "show";
    private static final String METAS_TEMPLATE_KEY = "${META_ARTICLE}";
    private static final String RECIRCULATION_TOGGLE_KEY = "${RECIRC_CSS_CLASS}";
    /**
     * Set both in the global map and in the metas map, so the class appears wherever either
     * template uses the recirculation key.
     */
    private static final String RECIRCULATION_ENABLE_VALUE = "recirc_enabled";

    // Replace Datas identifiers : Signs count
    private static final String SIGN_NB_KEY = "${SIGNS}";

    // Replace Datas identifiers : Reading meta
    private static final String READING_META_KEY = "${READING_META}";

    // Replace Datas identifiers : AD PARTNER
    private static final String AD_CONFIG = "${AD_CONFIG}";
    private static final String OUTBRAIN_CONTENT_URL = "${OUTBRAIN_CONTENT_URL}";
    private static final String OUTBRAIN_WIDGET_ID = "${OUTBRAIN_WIDGET_ID}";
    private static final String OUTBRAIN_USER_ADID = "${OUTBRAIN_USER_ADID}";
    private static final String OUTBRAIN_INSTALL_ID = "${OUTBRAIN_INSTALL_ID}";
    private static final String OUTBRAIN_APP_ID = "${OUTBRAIN_APP_ID}";
    private static final String OUTBRAIN_APP_VERSION = "${OUTBRAIN_APP_VERSION}";
    private static final String OUTBRAIN_VISUAL_MODE = "${OUTBRAIN_VISUAL_MODE}";

    // Replace Datas identifiers : PAYWALL
    private static final String PAYWALL_TEMPLATE_PERCENTAGE = "${PAYWALL_READ_PERCENTAGE}";
    private static final String PAYWALL_TEMPLATE_ARTICLE_LENGTH = "${ARTICLE_LENGTH}";

    // Replace Datas identifiers : Portal
    private static final String TITLE_HEAD_KEY = "${TITLE_HEAD}";

    // Replace Portal menu models identifiers
    private static final String PORTAL_MENU_LIST_KEY = "${PORTALMENU}";
    private static final String PORTAL_MENU_ITEMS_KEY = "${PORTALMENUS}";
    private static final String PORTAL_MENU_ITEMS_PICTO_KEY = "${PICTO}";
    private static final String PORTAL_MENU_ITEMS_INDEX_KEY = "${INDEX}";
    private static final String PORTAL_MENU_ITEMS_LABEL_KEY = "${LABEL}";

    // Replace Datas identifiers : INSTANT
    private static final String INSTANTS_KEY = "${INSTANTS}";
    private static final String INSTANT_CONTENT_KEY = "${INSTANT_CONTENT}";

    // Replace Datas identifiers : SUMMARY_COMPONENTS
    private static final String SUMMARY_COMPONENTS_KEY = "${SUMMARY_COMPONENTS}";

    // POOOL
    private static final String POOOL_ID = "${POOOL_ID}";
    private static final String POOOL_DEBUG = "${DEBUG}";
    private static final String POOOL_CONNECTED = "${IS_CONNECTED}";
    private static final String POOOL_REMAINING = "${REMAINING_CONTENT}";
    private static final String POOOL_CONTEXT = "${CONTEXT_ID}";

    // Others
    private final static String SHORT_ARTICLE_STRING = "court";
    private final static String LONG_ARTICLE_STRING = "long";
    /**
     * Written into GLOBAL_FLAG only for restricted content; other content gets an empty value.
     */
    private final static String PAID_ARTICLE_STRING = "flagPaid";
    private final static String BRAND_CONTENT_CLASS = "brandcontent";
    private final static String EVENT_CLASS = "event";
    private final static String EXPERT_STATEMENT_CLASS = "parolesexperts";

    // App datas
    private final boolean isTablet;
    /**
     * Format string given one integer, the number of images, when a header shows more than one
     * image.
     */
    private final String imageCounter;
    /**
     * Format string given the content's view count. It is used only when that count is above the
     * configured minimum.
     */
    private final String numberOfViews;
    private final String didomiWebKey;
    /**
     * Kept for the skin theme lookup that supplies the portal menu pictogram.
     */
    private final Context context;

    // Executors
    private final AppExecutors appExecutors;

    /**
     * Reads the localized labels and the consent web key from resources once, so the later fills
     * make no resource lookups.
     */
    public TemplateHelper(Context context, AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        this.imageCounter = context.getString(R.string.contentdetail_label_image_counter);
        this.numberOfViews = context.getString(R.string.content_label_number_of_views);
        isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        this.didomiWebKey = context.getString(R.string.didomi_web_key);
        this.context = context;
    }

    // Functions linked to template list model

    /**
     * Gets the index of all the keys in a template
     *
     * @param text The template text where to search all the keys
     * @return A sparse array with key: index, and value: key
     */
    private SparseArray<String> findAllTemplateKey(String text) {
        // SparseArray keeps its integer keys in ascending order, so the start positions come back
        // in template order.
        SparseArray<String> indexKeyMap = new SparseArray<>();
        // Matches "${", then any run of characters other than "}", then "}". Matches never
        // overlap, "${}" counts as a key, and a "${" with no closing brace stays plain text.
        Matcher matcher = Pattern.compile("\\$\\{[^}]*\\}").matcher(text);
        while (matcher.find()) {
            indexKeyMap.put(matcher.start(), matcher.group());
        }
        return indexKeyMap;
    }

    /**
     * Replace all the keys in the template text by values in the text to replace with
     *
     * @param template         The template text where to replace the keys
     * @param elementToReplace A map with the keys to replace with the values
     * @return The template text replaced with the values
     */
    private String fillTemplate(String template, Map<String, String> elementToReplace) {
        // If not null : continue, so, replace the key by her value in the template
        if (template != null) {
            // Keys are found once in the original template. Placeholders that appear inside
            // inserted values are therefore copied as they are and never expanded.
            final SparseArray<String> keysMap = findAllTemplateKey(template);

            final StringBuilder templateText = new StringBuilder(template);

            // Start with the end of the template to avoid replacement start shift while changing value
            for (int i = keysMap.size() - 1; i >= 0; i--) {
                // Example: "a${X}b${Y}" has keys at 1 and 6. Replacing ${Y} first leaves position
                // 1 valid, whereas replacing ${X} first with a longer value would move ${Y} away
                // from position 6.
                final int index = keysMap.keyAt(i);
                final String key = keysMap.get(index);
                // The same key can occur at several positions, and each occurrence gets the same
                // value.
                final String replacement = elementToReplace.get(key);

                // A missing or null value deletes the placeholder, because it is replaced with "".
                templateText.replace(index, index + key.length(), replacement != null ? replacement : "");
            }

            return templateText.toString();

            // Else : return Empty string
        } else return "";
    }

    // Functions for layout

    /**
     * Get HTML content page from the template
     *
     * @param templateList template retrieved from webservice
     * @return the HTML page filled
     */
    public LiveData<String> getArticleHtml(final TemplateList templateList,
                                           final Article article,
                                           final float fontSize,
                                           final int containerWidth,
                                           final boolean isSubscribed,
                                           final String adConfiguration,
                                           final boolean isTablet) {
        // Returned at once and empty until the executor posts the page. Observers see no value
        // before the work finishes.
        final MutableLiveData<String> result = new MutableLiveData<>();
        // postValue is used because the work runs off the main thread, and LiveData delivers the
        // value on the main thread.
        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                // When an input is missing, nothing is posted and the LiveData never gets a value.
                // For articles the shared map is built with no skin, no partner widget id and dark
                // mode off, so the page has no portal menu and no ad partner block.
                if (templateList == null || templateList.isEmpty() || article == null) return;

                // Stand First
                final String standFirst = !StringUtils.isEmpty(article.getStandFirst()) ?
                        getFilledStandFirstTemplate(templateList, article) :
                        "";

                // Map where to keep all the values to replace in the template
                HashMap<String, String> elements = getReplaceableElementsForAll(templateList, article, null,
                        containerWidth, adConfiguration, null, fontSize, isSubscribed,
                        false);

                // Add article components
                elements.put(CONTENT, article.getBody());
                // Add Stand first
                elements.put(STAND_FIRST, standFirst);

                // If Image not Empty, replace Global image and headline tag
                if (article.getImages() != null && !article.getImages().isEmpty()) {
                    // Uses the isTablet argument, not the field, to choose the header image URL.
                    // Only the first image is displayed; the rest only raise the counter.
                    String image = getFilledImageTemplate(templateList, article.getImages(), article.getHeadline(),
                            isTablet);
                    elements.put(GLOBAL_IMAGE_AND_HEADLINE, image);
                }
                // The body and the stand-first were put in the map as they are, and the global
                // template is filled in a single pass over its own placeholders.
                result.postValue(fillTemplate(templateList.getGlobalTemplate(), elements));
            }
        });
        return result;
    }

    /**
     * Transform a paywalled content to an HTML page with a paywall
     *
     * @return the HTML page filled
     */
    public LiveData<String> getRestrictedContentHtml(final TemplateList templateList,
                                                     final ContentBase content,
                                                     final Skin skin,
                                                     final float fontSize,
                                                     final int containerWidth,
                                                     final boolean shouldEssentialPaywallBeDisplayed,
                                                     final boolean isSubscribed,
                                                     final String adConfiguration,
                                                     final boolean isTablet,
                                                     final boolean shouldDisplayPooolPaywall,
                                                     final boolean shouldDisplayPartnerAds,
                                                     final boolean isInDarkMode) {
        // Same posting contract as getArticleHtml: the value arrives later and is never set when
        // an input is missing.
        final MutableLiveData<String> result = new MutableLiveData<>();

        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                // When any required input is missing, nothing is posted.
                if (templateList == null || templateList.isEmpty() || content == null) return;

                // Preview of the article content
                final String previewText = !StringUtils.isEmpty(content.getPreviewText()) ?
                        content.getPreviewText() :
                        "";

                // Map where to keep all the values to replace in the template
                HashMap<String, String> elements = getReplaceableElementsForAll(templateList, content, skin,
                        containerWidth, adConfiguration,
                        shouldDisplayPartnerAds
                                ? AdPartnerHelper.INSTANCE.getWidgetId(AdPartnerHelper.Mode.RESTRICTED)
                                : null,
                        fontSize, isSubscribed,
                        isInDarkMode);

                // Add preview content
                elements.put(CONTENT, previewText);

                // Stand first
                String standFirst = !StringUtils.isEmpty(content.getStandFirst()) ?
                        getFilledStandFirstTemplate(templateList, content) :
                        "";
                // Add Stand first
                elements.put(STAND_FIRST, standFirst);

                // Paywall
                final int percentage = content.getRemainingContentToRead();
                // Only the sign count decides the length string passed to the paywall templates;
                // the percentage comes from getRemainingContentToRead.
                final String length = content.getNumberOfSigns() > 1000 ? LONG_ARTICLE_STRING : SHORT_ARTICLE_STRING;

                // Paywall choice has a fixed priority: the essential paywall wins over the Poool
                // paywall, which wins over the standard paywall. Exactly one of them fills
                // PAYWALL_CONTENT.
                if (shouldEssentialPaywallBeDisplayed) {
                    elements.put(PAYWALL_CONTENT, getFilledEssentialPaywallTemplate(templateList,
                            percentage, length));
                } else if (shouldDisplayPooolPaywall) {
                    // The Poool paywall gets debug off, login state from SessionData, the same
                    // percentage and the main keyword's section as context. It relies on the
                    // non-empty TemplateList checked above.
                    elements.put(PAYWALL_CONTENT, getFilledPooolTemplate(templateList, ApplicationData.getPooolId()
                            , false, SessionData.isUserAuthenticated(), percentage, content.getMainKeyword().getSection()));
                } else {
                    // Default paywall, with the same percentage and length values as the essential
                    // one.
                    elements.put(PAYWALL_CONTENT, getFilledPayWallTemplate(templateList, percentage, length));
                }

                // If Image not Empty, replace Global image and headline tag
                if (content.getHeaderVideoComponent() != null) {
                    // A header video's HTML goes in as it is and takes precedence. A preview image
                    // is then ignored even when present.
                    elements.put(GLOBAL_VIDEO_AND_HEADLINE, content.getHeaderVideoComponent().getHtml());
                } else if (content.getPreviewImage() != null) {
                    // The single preview image is wrapped in a one-element list, so the image
                    // counter never appears on restricted pages.
                    String image = getFilledImageTemplate(templateList,
                            Collections.singletonList(content.getPreviewImage()), content.getHeadline(), isTablet);
                    elements.put(GLOBAL_IMAGE_AND_HEADLINE, image);
                }
                // Restricted pages show the preview text as CONTENT, not the full body.
                result.postValue(fillTemplate(templateList.getGlobalTemplate(), elements));
            }
        });
        return result;
    }

    /**
     * Transform a rich content to an HTML page
     *
     * @return the HTML page filled
     */
    public LiveData<String> getRichContentHtml(final TemplateList templateList,
                                               final RichContent richContent,
                                               final Skin skin,
                                               final int containerWidth,
                                               final float fontSize,
                                               final boolean isSubscribed,
                                               final String adConfiguration,
                                               final boolean isTablet,
                                               final boolean shouldDisplayPartnerAds,
                                               final boolean isInDarkMode) {
        // Same posting contract as the other page builders.
        final MutableLiveData<String> result = new MutableLiveData<>();
        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is posted when the template list is empty or the rich content is
                // missing.
                if (templateList == null || templateList.isEmpty() || richContent == null) return;

                // Map where to keep all the values to replace in the template
                HashMap<String, String> elements = getReplaceableElementsForAll(templateList, richContent, skin,
                        containerWidth, adConfiguration,
                        shouldDisplayPartnerAds
                                ? AdPartnerHelper.INSTANCE.getWidgetId(AdPartnerHelper.Mode.RICH_CONTENT)
                                : null,
                        fontSize, isSubscribed,
                        isInDarkMode);

                // Stand First
                String standFirst = !StringUtils.isEmpty(richContent.getStandFirst()) ?
                        getFilledStandFirstTemplate(templateList, richContent) :
                        "";
                // An empty stand-first gives an empty STAND_FIRST rather than a filled empty
                // template.
                elements.put(STAND_FIRST, standFirst);

                // When true, the first component is left out because the header video already shows it
                boolean displayFirstComponent = false;

                // If Image not Empty, replace Global image and headline tag
                if (richContent.getHeaderVideoComponent() != null) {
                    // A header video takes precedence over the header image, which is then not
                    // rendered.
                    elements.put(GLOBAL_VIDEO_AND_HEADLINE, richContent.getHeaderVideoComponent().getHtml());

                    // Example: components [NativeVideoComponent, text, quote] with a header video
                    // give CONTENT built from [text, quote]. Without a header video, or when the
                    // first component is of another type, every component is kept.
                    if (richContent.getComponents() != null && !richContent.getComponents().isEmpty())
                        if (richContent.getComponents().get(0) instanceof NativeVideoComponent)
                            displayFirstComponent = true;

                } else if (richContent.getImages() != null && !richContent.getImages().isEmpty()) {
                    // Header image block from the first image, with a counter when the content has
                    // several images.
                    String image = getFilledImageTemplate(templateList, richContent.getImages(), richContent.getHeadline()
                            , isTablet);
                    elements.put(GLOBAL_IMAGE_AND_HEADLINE, image);
                }

                // Add Rich content strings
                elements.put(CONTENT, addComponents(displayFirstComponent ? richContent.getComponents().subList(1, richContent.getComponents().size()) : richContent.getComponents()));

                // Add digiteka referer meta
                if (hasDigitekaVideo(richContent)) {
                    // The canonical link meta is added only when some video of this content has
                    // the matching provider. Otherwise the meta placeholder renders empty.
                    elements.put(DIGITEKA_META_KEY, String.format(DIGITEKA_URL_REFERER, richContent.getUrl()));
                }
                // Components with empty HTML were dropped by addComponents before this fill.
                result.postValue(fillTemplate(templateList.getGlobalTemplate(), elements));
            }
        });
        return result;
    }


    /**
     * Builds a live page: live information with summary components in RICH_LIVE_KEY, and the
     * instant list, one filled template per instant, as CONTENT. Posting follows the other
     * builders.
     */
    public LiveData<String> getRichLiveHtml(final TemplateList templateList,
                                            final RichLive richLive,
                                            final Skin skin,
                                            final int containerWidth,
                                            final float fontSize,
                                            final boolean isSubscribed,
                                            final String adConfiguration,
                                            final boolean isTablet,
                                            final boolean shouldDisplayPartnerAds,
                                            final boolean isInDarkMode) {

        final MutableLiveData<String> result = new MutableLiveData<>();

        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is posted when the template list is empty or the live is missing.
                if (templateList == null || templateList.isEmpty() || richLive == null) return;

                // Map where to keep all the values to replace in the template
                HashMap<String, String> elements = getReplaceableElementsForAll(templateList, richLive, skin,
                        containerWidth, adConfiguration,
                        shouldDisplayPartnerAds
                                ? AdPartnerHelper.INSTANCE.getWidgetId(AdPartnerHelper.Mode.RICH_LIVE)
                                : null,
                        fontSize, isSubscribed,
                        isInDarkMode);

                // Add live informations
                elements.put(RICH_LIVE_KEY, getFilledRichLiveTemplate(richLive));

                // Rich content components
                elements.put(CONTENT, getFilledInstantListTemplate(richLive));

                // Stand First
                String standFirst = !StringUtils.isEmpty(richLive.getStandFirst()) ?
                        getFilledStandFirstTemplate(templateList, richLive) :
                        "";
                // Add Stand first
                elements.put(STAND_FIRST, standFirst);

                // If Image not Empty, replace Global image and headline tag
                if (richLive.getImages() != null && !richLive.getImages().isEmpty()) {
                    // Unlike rich content, a live page has no header video branch; only images
                    // produce a header block.
                    String image = getFilledImageTemplate(templateList, richLive.getImages(), richLive.getHeadline(),
                            isTablet);
                    elements.put(GLOBAL_IMAGE_AND_HEADLINE, image);
                }
                // For lives, hasDigitekaVideo inspects only the components of the instants.
                if (hasDigitekaVideo(richLive)) {
                    elements.put(DIGITEKA_META_KEY, String.format(DIGITEKA_URL_REFERER, richLive.getUrl()));
                }
                // The global template is filled once, after every live-specific entry has been
                // added.
                result.postValue(fillTemplate(templateList.getGlobalTemplate(), elements));
            }
        });
        return result;
    }

    /**
     * The live information text is itself the template, and its summary placeholder receives the
     * concatenated summary components. Empty information gives "" and leaves RICH_LIVE_KEY blank.
     */
    private String getFilledRichLiveTemplate(@NonNull RichLive richLive) {
        if (!StringUtils.isEmpty(richLive.getLiveInformations())) {
            Map<String, String> elements = new HashMap<>();
            // Specific components
            StringBuilder components = new StringBuilder();
            // Components are appended in list order, without the empty-HTML check that
            // addComponents makes.
            for (BaseComponent component : richLive.getSummaryComponents()
            ) {
                components.append(component.getHtml());
            }
            elements.put(SUMMARY_COMPONENTS_KEY, components.toString());
            return fillTemplate(richLive.getLiveInformations(), elements);
        }
        return "";
    }

    /**
     * The instant list's HTML is the wrapper template. Each instant is filled separately and the
     * results are concatenated in list order into INSTANTS_KEY.
     */
    private String getFilledInstantListTemplate(@NonNull RichLive richLive) {
        StringBuilder instants = new StringBuilder();
        for (RichLive.Instant instant : richLive.getInstantList().getInstants()
        ) {
            instants.append(getFilledInstantTemplate(instant));
        }
        Map<String, String> elements = new HashMap<>();
        elements.put(INSTANTS_KEY, instants.toString());
        return fillTemplate(richLive.getInstantList().getHtml(), elements);
    }

    /**
     * Each instant carries its own HTML template. Its components' HTML is concatenated into
     * INSTANT_CONTENT_KEY.
     */
    private String getFilledInstantTemplate(@NonNull RichLive.Instant instant) {
        StringBuilder rawInstant = new StringBuilder();
        for (BaseComponent component : instant.getComponents()
        ) {
            rawInstant.append(component.getHtml());
        }
        Map<String, String> elements = new HashMap<>();
        elements.put(INSTANT_CONTENT_KEY, rawInstant.toString());
        return fillTemplate(instant.getHtml(), elements);
    }

    // Functions for global elements
    private HashMap<String, String> getReplaceableElementsForAll(final TemplateList templateList,
                                                                 final ContentBase content,
                                                                 final Skin skin,
                                                                 final int containerWidth,
                                                                 final String adConfiguration,
                                                                 final String partnerAdWidgetId,
                                                                 final float fontSize,
                                                                 final boolean isSubscribed,
                                                                 final boolean isInDarkMode) {
        // For a null content the map stays empty, so every placeholder in the global template
        // renders blank.
        HashMap<String, String> elements = new HashMap<>();
        if (content != null) {
            // Computed once because both the comments block and the ad partner block depend on it.
            // Brand contents, events and expert statements get neither.
            boolean shouldAddCommentsAndAdPartners = !ContentUtils.isBrandContent(content.getMainKeyword()) &&
                    !ContentUtils.isEvent(content.getMainKeyword()) &&
                    !ContentUtils.isExpertsStatement(content.getMainKeyword());
            // Portal menu
            if (skin != null) {
                // The portal menu exists only when a skin is given, which article pages never do.
                elements.put(PORTAL_MENU_LIST_KEY, getFilledPortalMenuTemplate(templateList, skin));
            }

            // Title
            elements.put(GLOBAL_TITLE, TextUtils.htmlEncode(content.getTitle()));

            // Title Headline
            elements.put(TITLE_HEAD_KEY, getFilledHeadlineTemplate(templateList, content.getHeadline()));

            // Keywords
            elements.put(GLOBAL_KEYWORDS_LIST, getFilledKeywordsTemplate(templateList, content.getKeywords()));

            // Paid flag
            elements.put(GLOBAL_FLAG, content.isRestricted() ? PAID_ARTICLE_STRING : "");

            // Recirculation CSS class
            elements.put(RECIRCULATION_TOGGLE_KEY, RECIRCULATION_ENABLE_VALUE);

            // Meta article
            elements.put(METAS_TEMPLATE_KEY, getFilledMetasTemplate(templateList, content));

            // Reading meta
            elements.put(READING_META_KEY, getFilledReadingMetaTemplate(templateList, content.getNumberOfSigns()));

            // Didomi
            if (SessionData.getUserAuthorisation() != null && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getJavascriptConsent())) {
                // The consent block is added only when the session holds a non-empty consent
                // script.
                elements.put(GLOBAL_DIDOMI, getFilledDidomiTemplate(templateList, SessionData.getUserAuthorisation().getJavascriptConsent()));
            }

            // Display number of views if needed
            if (content.getNumberOfViews() > ApplicationData.getMinimumNumberOfViews()) {
                // The comparison is strict: with a minimum of 100, a count of 100 shows nothing
                // and 101 shows the formatted label.
                elements.put(GLOBAL_NUMBER_OF_VIEWS, String.format(numberOfViews, content.getNumberOfViews()));
            }

            // Comments
            if (ApplicationData.isCommentFeatureActivated()) {
                // Comments need both the global feature flag and a content type that allows them.
                // getFilledCommentsTemplate checks the flag again.
                if (shouldAddCommentsAndAdPartners) {
                    elements.put(GLOBAL_COMMENT_LIST, getFilledCommentsTemplate(templateList, content));
                }
            }

            // Ad partner
            if (!isSubscribed && content.getShouldAdsBeDisplayed()
                    && content.isPartnerAdsCompliant() && partnerAdWidgetId != null
                    && AdPartnerHelper.INSTANCE.isReady()) {
                // Ad partner markup needs a non-subscriber, content that allows ads and is
                // partner-compliant, a widget id, a ready helper and an allowed content type. A
                // null widget id, as for articles, always skips it.
                if (shouldAddCommentsAndAdPartners) {
                    elements.put(GLOBAL_AD_PARTNER,
                            getFilledAdPartnerTemplate(templateList, partnerAdWidgetId,
                                    content.getUrl(),
                                    isInDarkMode));
                }
            }

            // Zoom level and device
            elements.put(GLOBAL_HTML_CSS_CLASS, TemplateUtils.getDeviceAndZoomLevel(isTablet, fontSize));

            // Skin
            if (ContentUtils.isBrandContent(content.getMainKeyword())) {
                // The CSS class follows a fixed precedence: brand content, then skin, then event,
                // then expert statement. Brand content ignores any skin, and when none applies the
                // class renders empty.
                elements.put(GLOBAL_BODY_CSS_CLASS, BRAND_CONTENT_CLASS);
            } else if (skin != null) {
                elements.put(GLOBAL_BODY_CSS_CLASS, skin.getCss());
            } else if (ContentUtils.isEvent(content.getMainKeyword())) {
                elements.put(GLOBAL_BODY_CSS_CLASS, EVENT_CLASS);
            } else if (ContentUtils.isExpertsStatement(content.getMainKeyword())) {
                elements.put(GLOBAL_BODY_CSS_CLASS, EXPERT_STATEMENT_CLASS);
            }

            // DFP config
            elements.put(AD_CONFIG, getJavascriptConfiguration(content, adConfiguration,
                    containerWidth,
                    isSubscribed, !content.getHasUserAccessToContent()).toString());
        }
        // AD_CONFIG receives the JSON as text. It is "{}" when no ad configuration is given, and
        // partial is true when the user lacks access to the content.
        return elements;
    }

    // Others methods
    private String getFilledHeadlineTemplate(TemplateList templateList, String headline) {
        // A null or empty headline gives "", so TITLE_HEAD renders blank.
        if (templateList != null && !StringUtils.isEmpty(headline)) {
            Map<String, String> elements = new HashMap<>();
            String template = templateList.getHeadLineTemplate();

            // Headline
            elements.put(HEADLINE_TEMPLATE_HEADLINE, TextUtils.htmlEncode(headline));

            return fillTemplate(template, elements);
        } else return "";
    }

    /**
     * Callers use it only for a non-empty stand-first. The text is HTML-encoded, so markup in it
     * shows as literal characters.
     */
    private String getFilledStandFirstTemplate(TemplateList templateList, ContentBase content) {
        if (templateList != null) {
            Map<String, String> elements = new HashMap<>();
            elements.put(STAND_FIRST, TextUtils.htmlEncode(content.getStandFirst()));
            return fillTemplate(templateList.getStandFirstTemplate(), elements);
        } else return "";
    }

    /**
     * An empty or null keyword list still fills the wrapper template, with an empty list
     * placeholder.
     */
    private String getFilledKeywordsTemplate(TemplateList templateList, List<Keyword> keywords) {
        if (templateList != null) {
            String template = templateList.getKeywordsTemplate();

            StringBuilder keywordAllKeywords = new StringBuilder();
            Map<String, String> elements = new HashMap<>();

            if (keywords != null && !keywords.isEmpty()) {
                for (Keyword keyword : keywords) {
                    // indexOf returns the first equal element, so duplicate keywords all receive
                    // the index of the first one. Each call also scans the list again.
                    keywordAllKeywords.append(getFilledKeywordTemplate(templateList, keyword, keywords.indexOf(keyword)));
                }
            }
            // The wrapper template uses the same key name as the global page,
            // GLOBAL_KEYWORDS_LIST, for its item list.
            elements.put(GLOBAL_KEYWORDS_LIST, keywordAllKeywords.toString());

            return fillTemplate(template, elements);
        } else return "";
    }

    private String getFilledKeywordTemplate(TemplateList templateList, Keyword keyword, int index) {
        if (templateList != null) {
            String template = templateList.getKeywordTemplate();

            Map<String, String> elements = new HashMap<>();

            // A null keyword or a keyword without a name still produces the keyword template, with
            // both placeholders blank.
            if (keyword != null && keyword.getName() != null) {
                elements.put(KEYWORDS_TEMPLATE_KEYWORD_NAME, TextUtils.htmlEncode(keyword.getName()));

                elements.put(KEYWORDS_TEMPLATE_KEYWORD_INDEX, String.valueOf(index));
            }
            return fillTemplate(template, elements);

        } else return "";
    }


    private String getFilledImageTemplate(TemplateList templateList, List<Image> images, String title,
                                          boolean isTablet) {
        if (templateList != null) {
            // Stays "" when there are no images, so fillTemplate returns an empty block.
            String template = "";
            Map<String, String> elements = new HashMap<>();

            if (images != null && !images.isEmpty()) {
                // Only images.get(0) fills the URL and caption. Its HTML caption is kept as markup
                // with the <p> and </p> tags removed. Only when it has no HTML caption is the
                // title used, HTML-encoded.
                template = templateList.getImageTemplate();

                // Image
                elements.put(HEADLINE_TEMPLATE_IMAGE_URL,
                        ImageUtils.getUrlForContentHeaderDisplay(images.get(0).getUrl(), isTablet));
                // Image caption
                elements.put(HEADLINE_TEMPLATE_IMAGE_CAPTION, images.get(0).getHtmlCaption() != null ?
                        images.get(0).getHtmlCaption().replaceAll("<p>|</p>", "") :
                        (title != null ? TextUtils.htmlEncode(title) : ""));
                // Images count
                int nbImages = images.size();
                // With 3 images the counter is String.format(imageCounter, 3). With a single image
                // the counter placeholder stays blank.
                if (nbImages > 1) {
                    elements.put(HEADLINE_TEMPLATE_IMAGE_COUNTER, String.format(imageCounter, nbImages));
                }
            }
            return fillTemplate(template, elements);
        } else return "";
    }

    /**
     * Fills the shared img template used for comment avatars and the portal pictogram.
     */
    private String getFilledImgTemplate(TemplateList templateList, String url, String caption) {
        if (templateList != null) {
            final Map<String, String> elements = new HashMap<>();
            String template = templateList.getImgTemplate();

            // A null URL leaves both URL and caption blank, but the img markup is still returned.
            if (url != null) {
                // URL
                elements.put(IMG_TEMPLATE_URL, url);

                // Caption
                elements.put(IMG_TEMPLATE_CAPTION, TextUtils.htmlEncode(caption));
            }
            return fillTemplate(template, elements);
        } else return "";
    }

    /**
     * Gets the didomi consent string
     *
     * @param templateList       the template used
     * @param consentJavascript, the string provided by WS
     * @return Empty if the string does not exists or the consent if not
     */
    private String getFilledDidomiTemplate(TemplateList templateList, String consentJavascript) {
        if (templateList != null && !StringUtils.isEmpty(consentJavascript)) {
            final Map<String, String> elements = new HashMap<>();
            // The activation script is appended to the template before filling. It has no
            // placeholders, so it passes through unchanged.
            String template = templateList.getDidomiTemplate();

            // Web key
            elements.put(DIDOMI_TEMPLATE_WEBKEY, this.didomiWebKey);

            // Consent
            elements.put(DIDOMI_TEMPLATE_CONSENT, consentJavascript);

            // Activation
            template = template + CONSENT_MODULE_ACTIVATION_SCRIPT;

            // The web key comes from resources and the consent script from the caller.
            return fillTemplate(template, elements);
        } else return "";
    }

    /**
     * Gets the essential paywall string
     *
     * @param templateList          the template used
     * @param percentageAlreadyRead the percentage already read
     * @param articleLength         the article length
     * @return the filled template
     */
    private String getFilledEssentialPaywallTemplate(TemplateList templateList, int percentageAlreadyRead,
                                                     String articleLength) {
        // Shares filledPaywallTemplate with the standard paywall and differs only in the template
        // text.
        if (templateList != null) {
            String template = templateList.getEssentialPaywallTemplate();
            return filledPaywallTemplate(template, percentageAlreadyRead, articleLength);
        } else return "";
    }

    /**
     * Gets the paywall string
     *
     * @param templateList          the template used
     * @param percentageAlreadyRead the percentage already read
     * @param articleLength         the article length
     * @return the filled template
     */
    private String getFilledPayWallTemplate(TemplateList templateList, int percentageAlreadyRead,
                                            String articleLength) {
        // The standard paywall, used when neither the essential nor the Poool paywall is chosen.
        if (templateList != null) {
            String template = templateList.getPaywallTemplate();
            return filledPaywallTemplate(template, percentageAlreadyRead, articleLength);
        } else return "";
    }

    /**
     * Get filled paywall template
     *
     * @param template         to fill
     * @param percentageRemain the percentage already read
     * @param articleLength    the article length
     * @return the filled template
     */
    private String filledPaywallTemplate(String template, int percentageRemain,
                                         String articleLength) {
        // Both paywall variants get the same two keys. The percentage is written as a plain
        // decimal integer, for example 40 becomes "40".
        Map<String, String> elements = new HashMap<>();
        elements.put(PAYWALL_TEMPLATE_ARTICLE_LENGTH, articleLength);
        // Percentage read
        elements.put(PAYWALL_TEMPLATE_PERCENTAGE, Integer.toString(percentageRemain));
        return fillTemplate(template, elements);
    }

    // Functions for comments

    /**
     * Get filled comments template
     *
     * @param templateList the template provider
     * @param content      the content used
     * @return the filled template
     */
    private String getFilledCommentsTemplate(TemplateList templateList, ContentBase content) {
        // The template stays "" unless a list or a "no comment" template is chosen, which gives an
        // empty block.
        if (templateList != null) {
            String template = "";
            Map<String, String> elements = new HashMap<>();

            // The comments come with the content, and no extra loading happens here.
            List<Comment> commentsList = content.getComments();

            // Comments
            if (ApplicationData.isCommentFeatureActivated()) {

                // Only the first three comments are rendered into the preview. For example, 5
                // comments give 3 filled comment templates.
                if (commentsList != null && !commentsList.isEmpty()) {
                    StringBuilder previewComments = new StringBuilder();
                    template = templateList.getCommentListTemplate();

                    // Get only the number of comments needed
                    for (int i = 0; i < 3 && i < commentsList.size(); i++) {
                        previewComments.append(getFilledCommentTemplate(templateList, commentsList.get(i)));
                    }
                    elements.put(COMMENTS_TEMPLATE_PREVIEW, previewComments.toString());

                } else {
                    // No comments yet
                    if (content.getAreCommentsAllowed()) {
                        // With no comments, the "no comment" template is shown only when comments
                        // are allowed; otherwise the block is empty.
                        template = templateList.getNoCommentTemplate();
                    }
                }
            }
            return fillTemplate(template, elements);
        } else return "";
    }

    /**
     * Get filled comment template
     *
     * @param templateList the template provider
     * @param comment      the comment to integrate in the template
     * @return the filled template
     */
    private String getFilledCommentTemplate(TemplateList templateList, Comment comment) {
        // Author, title and text are HTML-encoded. The date is formatted with month, day and hour.
        if (templateList != null) {
            String template = templateList.getCommentTemplate();
            Map<String, String> elements = new HashMap<>();

            // A null comment yields the comment template with every placeholder blank.
            if (comment != null) {
                // Author
                elements.put(COMMENT_TEMPLATE_AUTHOR, TextUtils.htmlEncode(comment.getAuthor()));
                // Avatar
                if (comment.getAvatar() != null) {
                    // The avatar caption falls back to the comment title when the avatar has none.
                    elements.put(COMMENT_TEMPLATE_AUTHOR_ICON, getFilledImgTemplate(templateList,
                            comment.getAvatar().getUrl(), comment.getAvatar().getCaption() != null ?
                                    comment.getAvatar().getCaption() :
                                    comment.getTitle()));
                }
                // Date
                elements.put(COMMENT_TEMPLATE_DATE,
                        DateToStringUtils.getDateWithMonthDayAndHour(comment.getDate()));
                // Title
                elements.put(COMMENT_TEMPLATE_TITLE, TextUtils.htmlEncode(comment.getTitle()));
                // Comment content
                elements.put(COMMENT_TEMPLATE_CONTENT, comment.getText() != null ?
                        TextUtils.htmlEncode(comment.getText()) : null);
            }
            // A null text was stored as null, which fillTemplate writes as empty text.
            return fillTemplate(template, elements);
        } else return "";
    }

    //Function for meta html header
    private boolean hasDigitekaVideo(ContentBase content) {
        // For rich content the header video is checked first, then each top-level
        // NativeVideoComponent. The first match returns true.
        if (content instanceof RichContent) {
            RichContent richContent = (RichContent) content;
            if (richContent.getHeaderVideoComponent() != null) {
                if (richContent.getHeaderVideoComponent().getProvider() != null &&
                        richContent.getHeaderVideoComponent().getProvider().equals(DIGITEKA_PROVIDER)) {
                    return true;
                }
            }
            // Only components that are NativeVideoComponent carry a provider to test; other
            // component types are skipped.
            if (richContent.getComponents() != null) {
                for (BaseComponent component : richContent.getComponents()
            ) {
                    if (component instanceof NativeVideoComponent) {
                        NativeVideoComponent nativeVideoComponent = (NativeVideoComponent) component;
                        if (nativeVideoComponent.getProvider() != null &&
                                nativeVideoComponent.getProvider().equals(DIGITEKA_PROVIDER)) {
                            return true;
                        }
                    }
                }
            }
        } else if (content instanceof RichLive) {
            RichLive richLive = (RichLive) content;
            // For lives only the components of the instants are examined, not summary components
            // or images.
            if (!richLive.getInstantList().getInstants().isEmpty()) {
                for (RichLive.Instant instant : richLive.getInstantList().getInstants()
                ) {
                    if (!instant.getComponents().isEmpty()) {
                        for (BaseComponent component : instant.getComponents()
                    ) {
                            if (component instanceof NativeVideoComponent) {
                                NativeVideoComponent nativeVideoComponent = (NativeVideoComponent) component;
                                if (nativeVideoComponent.getProvider() != null &&
                                        nativeVideoComponent.getProvider().equals(DIGITEKA_PROVIDER))
                                    return true;
                            }
                        }
                    }
                }
            }
        }
        // Content types other than rich content and live always return false.
        return false;
    }

    // Functions for Ad partner

    /**
     * Get Ad partner launcher
     *
     * @param widgetId The ID of outbrain widget to display
     * @return The ad partner filled
     */
    private String getFilledAdPartnerTemplate(TemplateList templateList,
                                              final String widgetId,
                                              final String contentAbsoluteUrl,
                                              boolean isInDarkMode) {
        // The global ad partner switch is checked here too, so a disabled partner yields "" even
        // when the caller's conditions hold.
        if (templateList != null && ApplicationData.isAdPartnerEnabled()) {
            String template = templateList.getAdPartnerTemplate();
            HashMap<String, String> elements = new HashMap<>();
            elements.put(OUTBRAIN_CONTENT_URL, contentAbsoluteUrl);
            elements.put(OUTBRAIN_WIDGET_ID, widgetId);
            elements.put(OUTBRAIN_USER_ADID, SessionData.getUserAdIdForAdPartner());
            elements.put(OUTBRAIN_INSTALL_ID, ApplicationData.getAdPartnerAppKey());
            elements.put(OUTBRAIN_APP_ID, ApplicationData.getApplicationId());
            elements.put(OUTBRAIN_APP_VERSION, ApplicationData.getApplicationVersion());
            // Dark mode is passed to the page as the literal text "true" or "false".
            elements.put(OUTBRAIN_VISUAL_MODE, isInDarkMode ? "true" : "false");
            return fillTemplate(template, elements);
        } else return "";
    }

    // Function for META article

    /**
     * Get filled meta template
     *
     * @param templateList the template provider
     * @param content      the content used
     * @return the filled template
     */
    private String getFilledMetasTemplate(TemplateList templateList, ContentBase content) {
        // The author is added only when non-empty. The publication date is always filled from the
        // creation date.
        if (templateList != null) {
            String template = templateList.getMetasTemplate();
            Map<String, String> elements = new HashMap<>();

            // Recirculation
            elements.put(RECIRCULATION_TOGGLE_KEY, RECIRCULATION_ENABLE_VALUE);

            // Author
            if (!StringUtils.isEmpty(content.getAuthor())) {
                // Add Author
                elements.put(METAS_AUTHOR_KEY, TextUtils.htmlEncode(content.getAuthor()));
            }

            // Publication date
            elements.put(METAS_PUBLICATION_DATE_KEY,
                    DateToStringUtils.getDateWithMonthDayAndHour(content.getCreationDate()));

            // Toggle modification date : show
            if (content.getModificationDate() != null &&
                    content.getModificationDate().compareTo(content.getCreationDate()) > 0) {
                // Example: creation at 10:00 and modification at 10:05 show the modification date.
                // Equal dates or a null modification date leave the toggle and the date blank.
                elements.put(METAS_TOGGLE_MODIFICATION_DATE_KEY, METAS_DISPLAY_MODIFICATION_DATE_VALUE);
                // Modification date
                elements.put(METAS_MODIFICATION_DATE_KEY,
                        DateToStringUtils.getDateWithMonthDayAndHour(content.getModificationDate()));
            }
            return fillTemplate(template, elements);
        } else return "";
    }

    // Function for readingMeta
    private String getFilledReadingMetaTemplate(TemplateList templateList, int numberOfSigns) {
        // The sign count is inserted as a decimal string, for example 2400 becomes "2400".
        if (templateList != null) {
            Map<String, String> elements = new HashMap<>();
            String template = templateList.getReadingMetaTemplate();

            // Add number of Signs
            elements.put(SIGN_NB_KEY, String.valueOf(numberOfSigns));

            return fillTemplate(template, elements);
        } else return "";
    }

    // Portal menu

    /**
     * Describe the model for the portal menu js init, and the menu item list
     *
     * @param templateList A ready template list
     * @return A filled web portal menu template
     */
    private String getFilledPortalMenuTemplate(TemplateList templateList, Skin skin) {
        // Needs a non-null skin, which getReplaceableElementsForAll guarantees before calling.
        if (templateList != null) {
            Map<String, String> elements = new HashMap<>();

            // Get the home menu item filled
            Map<String, String> pictoElements = new HashMap<>();
            // Looks up the theme by skin key. An unknown key gives a null theme, so the pictogram
            // URL renders blank while the caption still uses the short title.
            SkinThemeHelper.SkinTheme theme = SkinThemeHelper.INSTANCE.getSkin(skin.getKey(), context);
            pictoElements.put(IMG_TEMPLATE_URL, (theme != null ? theme.getPictoUrl() : null));
            pictoElements.put(IMG_TEMPLATE_CAPTION, skin.getShortTitle());
            // The pictogram reuses the img template rather than a menu-specific one.
            String homeMenuItemTemplate = fillTemplate(templateList.getImgTemplate(), pictoElements);
            elements.put(PORTAL_MENU_ITEMS_PICTO_KEY, homeMenuItemTemplate);

            // Get all the portal menu items and home menu item
            elements.put(PORTAL_MENU_ITEMS_KEY, getFilledPortalMenuItemsTemplate(templateList, skin));

            return fillTemplate(templateList.getPortalMenuListTemplate(), elements);
        } else return "";
    }

    /**
     * Gets the portal menu items from the list of menu
     *
     * @param templateList A ready template list
     * @return A list of portal menu items
     */
    private String getFilledPortalMenuItemsTemplate(TemplateList templateList,
                                                    Skin skin) {
        // The home item always comes first, at index 0, labelled with the skin's short title.
        StringBuilder menuItems = new StringBuilder(getFilledPortalMenuItemTemplate(templateList,
                skin.getShortTitle(), 0));
        // Menu entries are added only when the start date has already passed and a menu exists.
        // Otherwise only the home item is shown.
        if (skin.getMenuStartDate() != null && skin.getMenuStartDate().before(new Date())
                && skin.getMenu() != null) {
            // Example: a menu of two entries produces items at indexes 0 (home), 1 and 2.
            for (int i = 0; i < skin.getMenu().size(); i++) {
                menuItems.append(getFilledPortalMenuItemTemplate(templateList,
                        skin.getMenu().get(i).getLabel(), i + 1));
            }
        }
        return menuItems.toString();
    }

    /**
     * Gets the portal menu item
     *
     * @param templateList A ready template list
     * @param label        The link label
     * @param index        The link index
     * @return The web portal menu item template filled
     */
    private String getFilledPortalMenuItemTemplate(TemplateList templateList,
                                                   String label,
                                                   int index) {
        // Label and index are inserted without HTML encoding.
        Map<String, String> elements = new HashMap<>();
        elements.put(PORTAL_MENU_ITEMS_LABEL_KEY, label);
        elements.put(PORTAL_MENU_ITEMS_INDEX_KEY, String.valueOf(index));
        return fillTemplate(templateList.getPortalMenuTemplate(), elements);
    }

    // POOOL

    /**
     * Get the filled poool template
     *
     * @param templateList the template provider
     * @return the filled template
     */
    private String getFilledPooolTemplate(TemplateList templateList, String pooolId, Boolean isDebug,
                                          Boolean isConnected, int percentageRemain, String pooolContext) {

        // Unlike the other fillers, there is no null check on templateList.
        // getRestrictedContentHtml calls this only after checking that list.
        Map<String, String> elements = new HashMap<>();

        String template = templateList.getPooolTemplate();

        //POOOL replace
        elements.put(POOOL_ID, pooolId);
        // The flags are written as the literal text "true" or "false", and the remaining
        // percentage as a decimal integer.
        elements.put(POOOL_DEBUG, isDebug ? "true" : "false");
        elements.put(POOOL_CONNECTED, isConnected ? "true" : "false");
        elements.put(POOOL_REMAINING, Integer.toString(percentageRemain));
        elements.put(POOOL_CONTEXT, pooolContext);

        return fillTemplate(template, elements);
    }

    /**
     * Builds the ad configuration, targeting and data passed to the page javascript
     *
     * @param configuration the ad configuration as JSON text
     * @return the javascript configuration, empty if there is no configuration or on error
     */
    private JSONObject getJavascriptConfiguration(ContentBase content, String configuration, int containerWidth,
                                                  boolean isSubscribed, boolean isPreview) {
        // An empty configuration returns {}, which becomes the text "{}" for AD_CONFIG.
        JSONObject returned = new JSONObject();
        if (StringUtils.isEmpty(configuration)) return returned;
        
        try {
            // The configuration must be valid JSON. Otherwise JSONObject throws and the catch
            // below returns an empty object.
            returned.put("config", new JSONObject(configuration));
            final JSONObject targetingJSON = new JSONObject();
            JSONObject JSONDatas = new JSONObject();

            final AdTargeting targeting = AdHelper.INSTANCE.getTargetingForContent(content);
            // Custom targeting is copied entry by entry into the "targeting" object.
            for (String key : targeting.getCustomTargeting().keySet()) {
                targetingJSON.put(key, targeting.getCustomTargeting().get(key));
            }

            returned.put("targeting", targetingJSON);
            JSONDatas.put("adUnit", targeting.getAdUnit());
            JSONDatas.put("width", containerWidth);
            JSONDatas.put("appver", targeting.getAppVersion());
            if (targeting.getLocation() != null) {
                final JSONObject location = new JSONObject();
                location.put("lat", targeting.getLocation().getLatitude());
                location.put("long", targeting.getLocation().getLongitude());
                JSONDatas.put("location", location);
            } else {
                // JSONObject.NULL keeps the "location" key present with a JSON null instead of
                // dropping it.
                JSONDatas.put("location", JSONObject.NULL);
            }
            JSONDatas.put("subscribed", isSubscribed);
            // isPreview is true when the user has no access to the full content.
            JSONDatas.put("partial", isPreview);
            // Each part is placed at the top level of the returned object, under the keys
            // "config", "targeting" and "data".
            JSONDatas.put("mainKeyword", content.getMainKeyword().getRelativeUrl());
            JSONDatas.put("environment", ApplicationData.getDfpEnvironment());
            JSONDatas.put("GAMNative", true);

            returned.put("data", JSONDatas);
        } catch (Exception e) {
            // Any exception is logged with the content's relative URL, and a fresh empty object
            // replaces the partly built one.
            LogHelper.INSTANCE.logCrash(e, "getJavascriptConfiguration error - content URL : " + content.getRelativeUrl(), LogHelper.LogLevel.ERROR);
            return new JSONObject();
        }
        return returned;
    }

    /**
     * Concatenates component HTML in list order. A null or empty list gives "".
     */
    private String addComponents(List<BaseComponent> components) {
        StringBuilder html = new StringBuilder();
        if (components != null && !components.isEmpty())
            for (BaseComponent component : components
            ) {
                String componentHtml = component.getHtml();
                // Components whose HTML is empty are skipped and add nothing.
                if (!StringUtils.isEmpty(componentHtml))
                    html.append(componentHtml);
            }
        return html.toString();
    }

}
